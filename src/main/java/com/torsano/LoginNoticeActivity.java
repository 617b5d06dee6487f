/*
 * Shows the login notices from the cached login response as swipeable pages with a dot indicator,
 * and closes itself when there are none. onCreate binds a NoticeAdapter, which reads the notice
 * array once when it is built, to the pager and indicator, then uses the page count to hide the
 * indicator or finish. Each page gets its title, body and optional image from one notice, plus an
 * action button that routes the notice link and then finishes the activity. Each page that loads
 * an image records its start time in lastImageLoadTime.
 */
package com.torsano;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dramezo.api.dto.LoginNotice;
import com.dramezo.api.dto.LoginResponse;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.torsano.android.R;
import com.torsano.base.LifecycleActivity;
import com.torsano.event.EventShow;
import com.torsano.util.BitmapUtils;
import com.torsano.util.Navigator;
import com.torsano.widget.LoginNoticeViewPager;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

public class LoginNoticeActivity extends LifecycleActivity {




    /**
     * 공지 이미지 로딩시작 시간
     */
    public long lastImageLoadTime = 0;

    public long unusedTime = 0;

    private Button closeButton;

    /**
     * Null until onCreate; the adapter is attached to it there.
     */
    private LoginNoticeViewPager noticeViewPager = null;


    @Override
    protected void onStart( ) {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate( final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loginnotice);

        closeButton = (Button) findViewById(R.id.notice_close);
        // The close button only finishes; it follows no notice link.
        closeButton.setOnClickListener(v -> {
            finish();
        });


        noticeViewPager = (LoginNoticeViewPager) findViewById(R.id.noticeviewpager);
        // The adapter takes its notices from the login response at this moment, so later changes
        // to that response do not add pages.
        noticeViewPager.setAdapter(new NoticeAdapter(this));




        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.titles);
        indicator.setViewPager(noticeViewPager);

        // Zero when there is no login response or it carries no notices; one page and zero pages
        // are handled differently below.
        int count= noticeViewPager.getAdapter().getCount();

        // 0 개면 exit
        if( count == 1) {
            // With a single notice the dots are pointless, so they are hidden and the pager gets
            // 24dp of bottom padding in their place.
            indicator.setVisibility(View.GONE);
            noticeViewPager.setPadding(0, 0, 0, BitmapUtils.dpToPx(24));

        } else  if( count == 0 ) {
            // No notices means nothing to show, so the activity closes right after creation.
            this.finish();
        }
    }


    private class NoticeAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        /**
         * Stays null when ApiManager has no login response; getCount then reports 0.
         */
        private LoginNotice[] notices = null;

        public NoticeAdapter(Context context) {
            inflater = LayoutInflater.from(context);

            LoginResponse resp= ApiManager.getLoginResponse();

            // 접속 공지사항.
            if( resp != null ) {
                notices= resp.getLoginNotices();
            }



        }



        @Override
        public int getCount() {
            return notices == null ? 0 : notices.length;

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching so the view can be added once at index 0 below and
            // removed in destroyItem.
            View view = inflater.inflate(R.layout.layout_loginnotice, container, false);

            final SimpleDraweeView eventImage = (SimpleDraweeView) view.findViewById(R.id.eventImage);
            TextView title = (TextView) view.findViewById(com.facebook.R.id.title);
            TextView body = (TextView) view.findViewById(com.facebook.R.id.message);
            Button bt= (Button) view.findViewById(com.facebook.R.id.button);

            // A null entry still produces a page, but a blank one with no text, image or button
            // setup.
            if( notices != null && notices[position] != null )
            {
                final LoginNotice  info = notices[position];
                final String titleText = info.getTitle();
                final String bodyText = info.getText();
                final String buttonText = info.getButtonText();
                final String btImage = info.getImageUrl();
                final String vlink = info.getLink();

                 if (title != null && titleText!=null) title.setText(titleText);
                // Turns literal backslash-n pairs from the notice text into real line breaks, so
                // "Hi\nthere" with a two-character escape shows on two lines.
                if (body != null && bodyText!=null) body.setText(bodyText.replace("\\n","\n"));


               // The image is only requested when BitmapUtils.isUploaded accepts the URL;
               // otherwise the view keeps its layout default.
               if( BitmapUtils.isUploaded(btImage)) {

                    final long loading_start_time = System.currentTimeMillis();
                    // Stored on the activity, so each page that loads an image overwrites it and
                    // the field holds the start time of the most recent one.
                    lastImageLoadTime = loading_start_time;

                    Uri fileUri = BitmapUtils.toUri(btImage);

                    // A fresh hierarchy adds a progress bar, but copies the view's current
                    // rounding params so its rounding survives the replacement.
                    final  GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder.newInstance(getResources())
                            .setProgressBarImage(new ProgressBarDrawable())
                            .setRoundingParams(eventImage.getHierarchy().getRoundingParams())
                            .build();

                    eventImage.setHierarchy(hierarchy);

                    PipelineDraweeControllerBuilder b = Fresco.newDraweeControllerBuilder();

                    // Passing the old controller lets Fresco reuse it for the new URI instead of
                    // building from scratch.
                    DraweeController controller = b.setUri(fileUri)
                            .setOldController(eventImage.getController())
                            .build();

                    eventImage.setController(controller);



                }

               if( (bt != null) && !TextUtils.isEmpty(vlink) ) {

                    bt.setText(buttonText);
                    // "SETTING" and "SHOP" must match exactly. Other links are opened only if they
                    // contain "http", "market" or "torsano". Every click closes the activity,
                    // even when the link matches nothing.
                    bt.setOnClickListener(v -> {
                        // 설정화면
                        if( vlink.equals("SETTING") )
                            LoginNoticeActivity.this.startActivity(Navigator.moreIntent(LoginNoticeActivity.this));
                        else if( vlink.equals("SHOP"))
                            EventBus.getDefault().post(new EventShow(EventShow.ShowComponent.ITEMSHOP));

                        else if( vlink.contains("http") || vlink.contains("market") || vlink.contains("torsano")) {

                            // Surf-scheme links go to SchemeServiceActivity with their host and
                            // query; any other matching link is handed to the system as a view
                            // intent.
                            Uri uri= Uri.parse(vlink );

                            if(SchemeServiceActivity.isSurfScheme(uri) ) {
                                String host = uri.getHost();
                                String body1 = uri.getQuery();
                                SchemeServiceActivity.routeSegment(LoginNoticeActivity.this, host, body1);
                            } else {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(uri);
                                LoginNoticeActivity.this.startActivity(intent);
                            }
                        }
                        LoginNoticeActivity.this.finish();
                    });
                } else {

                    // No link means no action, so the button is hidden.
                    bt.setVisibility(View.GONE);

                }
            }

            container.addView(view, 0);
            // Tags look like "PAGE0", "PAGE1", one per position.
            view.setTag("PAGE" + position);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by the view itself, because instantiateItem returns the view it
            // added.
            return view == object;
        }
    }

}
