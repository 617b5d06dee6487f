/*
 * Fills one notification row from an attracted-user record: the name text, the profile image and a
 * relative date. setUser stores the record, sets bit 0x1 and schedules a pass. executeBindings
 * clears the flags and pushes the user into all three views whenever bit 0x1 or bit 0x2 is set.
 * The record is not registered as observable, so later edits to it show only after setUser or
 * invalidateAll is called again.
 */
package com.torsano.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramezo.api.dto.AttractedUserInfo;
import com.torsano.android.R;
import com.torsano.util.ViewUtils;
import com.torsano.widget.UserProfileImageView;

import java.util.Date;

public class NotificationListItemBinding extends android.databinding.ViewDataBinding
{

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds;

    public final TextView dateText;
    // 0x1: user changed, 0x2: full rebind
    private long dirtyFlags;

    public final View detailButton;

    public final TextView nameText;

    public final UserProfileImageView profileImage;

    public final RelativeLayout rootLayout;

    private AttractedUserInfo user;

    static
    {
        sViewsWithIds = new SparseIntArray();
        // Only the detail button is found by id (slot 4); slots 1 to 3 hold the bound views, which
        // are located by their tags.
        sViewsWithIds.put( R.id.detail_button, 4 );
    }


    public NotificationListItemBinding( android.databinding.DataBindingComponent bindingComponent , View root )
    {
        super( bindingComponent , root , 0 );
        this.dirtyFlags = -1L;
        // Slots 0 to 4 are used, which is why the array is sized 5.
        Object[] bindings = mapBindings( bindingComponent , root , 5 , sIncludes , sViewsWithIds );
        this.nameText = (TextView) bindings[2];
        this.nameText.setTag( null );
        this.detailButton = (View) bindings[4];
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag( null );
        this.profileImage = (UserProfileImageView) bindings[1];
        this.profileImage.setTag( null );
        this.dateText = (TextView) bindings[3];
        // Each bound view's marker tag is cleared after lookup; the detail button keeps its own
        // tag because it was found by id.
        this.dateText.setTag( null );
        setRootTag( root );
        invalidateAll();
    }


    @Override
    public void invalidateAll()
    {
        synchronized (this)
        {
            // Bit 0x2 forces the first pass to fill all three views even when no user has been
            // set.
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


    public void setUser( AttractedUserInfo User )
    {
        // The user is stored without updateRegistration, which is why onFieldChange never sees
        // changes from it.
        this.user = User;
        synchronized (this)
        {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged( 50 );
        super.requestRebind();
    }


    @Override
    protected boolean onFieldChange( int localFieldId , Object object , int fieldId )
    {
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
        // Stays null when the user is null, so the date view then receives null.
        Date attracteDate = null;
        AttractedUserInfo user = this.user;
        // Mask 3 matches bit 0x1 from setUser and bit 0x2 from invalidateAll.
        if ((dirtyFlags & 3) != 0)
        {
            if (user != null)
            {
                attracteDate = user.getDateCreated();
            }
        }
        if ((dirtyFlags & 3) != 0)
        {
            ViewUtils.setAttractionText( this.nameText , user );
            // Passes null for the Boolean argument; the name and date views receive the same user,
            // or null.
            UserProfileImageView.setProfile( this.profileImage , user , (Boolean) null );
            ViewUtils.setRelativeDate( this.dateText , attracteDate );
        }
    }



    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Id 50 matches the id that setUser notifies; the cast throws ClassCastException for any
        // other object type.
        if (50 == variableId) {
            setUser((AttractedUserInfo) variable);
        } else {
            return false;
        }
        return true;
    }

    public AttractedUserInfo getUser() {
        return user;
    }

    public static NotificationListItemBinding bind( View view , android.databinding.DataBindingComponent bindingComponent )
    {
        // A row view without this layout's marker tag is rejected with a RuntimeException.
        if ("layout/item_notification_list_0".equals( view.getTag() ))
        {
            return new NotificationListItemBinding( bindingComponent , view );
        }
        throw new RuntimeException( "view tag isn't correct on view:" + view.getTag() );
    }

}
