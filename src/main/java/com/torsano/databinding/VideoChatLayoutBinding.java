/*
 * Binds the video call screen: most views are only exposed as typed fields, and one boolean,
 * speakerOn, selects the background drawable of both the volume button and the volume icon.
 * setSpeakerOn stores the value, sets bit 0x1, notifies id 5 and schedules a pass. setVariable
 * routes id 5 to setSpeakerOn. executeBindings clears the bits and, when bit 0x1 or the
 * full-rebind bit 0x2 is set, loads one drawable per view and applies both. The constructor's
 * invalidateAll sets bit 0x2, so the first pass sets both backgrounds even if setSpeakerOn is
 * never called.
 */
package com.torsano.databinding;

import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.torsano.android.R;
import com.torsano.widget.ChatInputView;
import com.torsano.widget.ShimmerTextView;
import com.torsano.widget.SuperButton;
import com.torsano.widget.SuperTextView;
import com.torsano.widget.TextChatListView;
import com.torsano.widget.UserProfileImageView;

public class VideoChatLayoutBinding extends android.databinding.ViewDataBinding
{

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Ids fill slots 3 to 21. Slots 1 and 2, the volume icon and the volume button, are the
     * expression-bound views and are found by their tags, and slot 0 is the root container.
     */
    private static final SparseIntArray sViewsWithIds;

    public final RelativeLayout callLayer;

    public final SuperButton calleeAnswer;

    public final Button calleeBlock;

    public final RelativeLayout calleeButtonContainer;

    public final SuperButton calleeDecline;

    public final RelativeLayout calleeLayer;

    public final SuperButton callerCancel;

    public final RelativeLayout callerLayer;

    public final ChatInputView chatInput;

    public final ConstraintLayout chatLayer;

    public final RelativeLayout containerLayout;

    public final Button endCall;
    // 0x1: speakerOn changed, 0x2: full rebind
    private long dirtyFlags;

    public final TextChatListView textChatList;

    public final Button textChatButton;

    public final SuperTextView peerLocation;

    public final SuperTextView peerName;

    public final ShimmerTextView peerConnecting;

    public final UserProfileImageView peerUserProfile;

    public final View volumeIcon;

    public final ImageButton volumeButton;
    /**
     * Starts false, so before any setSpeakerOn call the first pass applies the volume-100
     * drawable.
     */
    private boolean speakerOn;

    public final Button reportButton;

    public final ConstraintLayout waitingLayer;

    static
    {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put( R.id.chatLayer, 3 );
        sViewsWithIds.put( R.id.text_chat_button, 4 );
        sViewsWithIds.put( R.id.chat_input, 5 );
        sViewsWithIds.put( R.id.text_chat_list, 6 );
        sViewsWithIds.put( R.id.waitingLayer, 7 );
        sViewsWithIds.put( R.id.peerName, 8 );
        sViewsWithIds.put( R.id.peerLocation, 9 );
        sViewsWithIds.put( R.id.peerConnecting, 10 );
        sViewsWithIds.put( R.id.peerUserProfile, 11 );
        sViewsWithIds.put( R.id.callerLayer, 12 );
        sViewsWithIds.put( R.id.callerCancel, 13 );
        sViewsWithIds.put( R.id.calleeLayer, 14 );
        sViewsWithIds.put( R.id.calleeBlock, 15 );
        sViewsWithIds.put( R.id.calleeButtonContainer, 16 );
        sViewsWithIds.put( R.id.calleeDecline, 17 );
        sViewsWithIds.put( R.id.calleeAnswer, 18 );
        sViewsWithIds.put( R.id.callLayer, 19 );
        sViewsWithIds.put( R.id.report_btn, 20 );
        sViewsWithIds.put( R.id.endCall, 21 );
    }


    public VideoChatLayoutBinding( android.databinding.DataBindingComponent bindingComponent , View root )
    {
        super( bindingComponent , root , 0 );
        this.dirtyFlags = -1L;
        // Size 22 covers slots 0 to 21; every cast below relies on the layout placing that view
        // type at that slot.
        Object[] bindings = mapBindings( bindingComponent , root , 22 , sIncludes , sViewsWithIds );
        this.callLayer = (RelativeLayout) bindings[19];
        this.calleeAnswer = (SuperButton) bindings[18];
        this.calleeBlock = (Button) bindings[15];
        this.calleeButtonContainer = (RelativeLayout) bindings[16];
        this.calleeDecline = (SuperButton) bindings[17];
        this.calleeLayer = (RelativeLayout) bindings[14];
        this.callerCancel = (SuperButton) bindings[13];
        this.callerLayer = (RelativeLayout) bindings[12];
        this.chatInput = (ChatInputView) bindings[5];
        this.chatLayer = (ConstraintLayout) bindings[3];
        this.endCall = (Button) bindings[21];
        this.volumeButton = (ImageButton) bindings[2];
        // The two bound views have their marker tags cleared after lookup, as the root has below;
        // id-located views keep their tags.
        this.volumeButton.setTag( null );
        this.volumeIcon = (View) bindings[1];
        this.volumeIcon.setTag( null );
        this.peerConnecting = (ShimmerTextView) bindings[10];
        this.peerLocation = (SuperTextView) bindings[9];
        this.peerName = (SuperTextView) bindings[8];
        this.peerUserProfile = (UserProfileImageView) bindings[11];
        this.reportButton = (Button) bindings[20];
        this.containerLayout = (RelativeLayout) bindings[0];
        this.containerLayout.setTag( null );
        this.textChatButton = (Button) bindings[4];
        this.textChatList = (TextChatListView) bindings[6];
        this.waitingLayer = (ConstraintLayout) bindings[7];
        setRootTag( root );
        invalidateAll();
    }


    @Override
    public void invalidateAll()
    {
        synchronized (this)
        {
            // 2 is the full-rebind bit, which is inside mask 3 and so forces the drawable pass.
            this.dirtyFlags = 2;
        }
        requestRebind();
    }


    @Override
    public boolean hasPendingBindings()
    {
        synchronized (this)
        {
            return this.dirtyFlags != 0;
        }
    }


    public void setSpeakerOn( boolean SpeakerOn )
    {
        // The field is written before the flag is set, so a pass that sees bit 0x1 also reads the
        // new value.
        this.speakerOn = SpeakerOn;
        synchronized (this)
        {
            this.dirtyFlags |= 1;
        }
        // Id 5 is the same id that setVariable accepts.
        notifyPropertyChanged( 5 );
        super.requestRebind();
    }


    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == 5) {
            // The Boolean cast unboxes to the primitive parameter, so the argument must be a
            // non-null Boolean.
            setSpeakerOn((Boolean) variable);
            return true;
        }
        return false;
    }


    @Override
    protected boolean onFieldChange( int localFieldId , Object object , int fieldId )
    {
        // No observable is registered (the constructor passes 0), so no field change can dirty
        // this binding.
        return false;
    }


    @Override
    protected void executeBindings()
    {
        long dirtyFlags = 0;
        synchronized (this)
        {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Snapshots the field once, so both drawables below are chosen from the same value even if
        // setSpeakerOn runs during the pass.
        boolean speakerOn = this.speakerOn;
        Drawable speakerOnVolumeButtonAndroidDrawableBtnVolumeoffNormalVolumeButtonAndroidDrawableBtnVolume100Normal1 = null;
        Drawable speakerOnVolumeIconAndroidDrawableBtnVolumeoffNormalVolumeIconAndroidDrawableBtnVolume100Normal = null;
        // Mask 3 is bit 0x1 from setSpeakerOn or bit 0x2 from invalidateAll; any other bits leave
        // both backgrounds untouched.
        if ((dirtyFlags & 3) != 0)
        {
            if ((dirtyFlags & 3) != 0)
            {
                if (speakerOn)
                {
                    dirtyFlags |= 8;
                    dirtyFlags |= 32;
                }
                else
                {
                    dirtyFlags |= 4;
                    dirtyFlags |= 16;
                }
            }
            // Example: speakerOn true loads btn_volumeoff_normal, and false loads
            // btn_volume_100_normal; the drawable is taken from the button's own resources.
            speakerOnVolumeButtonAndroidDrawableBtnVolumeoffNormalVolumeButtonAndroidDrawableBtnVolume100Normal1 = speakerOn ? getDrawableFromResource( this.volumeButton , R.drawable.btn_volumeoff_normal ) : getDrawableFromResource( this.volumeButton , R.drawable.btn_volume_100_normal );
            // The icon uses the same choice as the button, loaded separately through the icon view
            // so that each view gets its own drawable.
            speakerOnVolumeIconAndroidDrawableBtnVolumeoffNormalVolumeIconAndroidDrawableBtnVolume100Normal = speakerOn ? getDrawableFromResource( this.volumeIcon , R.drawable.btn_volumeoff_normal ) : getDrawableFromResource( this.volumeIcon , R.drawable.btn_volume_100_normal );
        }
        if ((dirtyFlags & 3) != 0)
        {
            // Both backgrounds are set in the same block, so the button and the icon always show
            // the same state after a pass.
            android.databinding.adapters.ViewBindingAdapter.setBackground( this.volumeButton , speakerOnVolumeButtonAndroidDrawableBtnVolumeoffNormalVolumeButtonAndroidDrawableBtnVolume100Normal1 );
            android.databinding.adapters.ViewBindingAdapter.setBackground( this.volumeIcon , speakerOnVolumeIconAndroidDrawableBtnVolumeoffNormalVolumeIconAndroidDrawableBtnVolume100Normal );
        }
    }


    public static VideoChatLayoutBinding bind( View view , android.databinding.DataBindingComponent bindingComponent )
    {
        // Only a root tagged with this layout's marker becomes a binding; any other tag throws a
        // RuntimeException.
        if ("layout/layout_videochat_0".equals( view.getTag() ))
        {
            return new VideoChatLayoutBinding( bindingComponent , view );
        }
        throw new RuntimeException( "view tag isn't correct on view:" + view.getTag() );
    }

}
