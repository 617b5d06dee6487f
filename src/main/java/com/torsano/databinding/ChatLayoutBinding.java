/*
 * Keeps one match view model bound to a chat layout and shows or hides the video view from the
 * model's onboarding state. setState registers the model as observable slot 0, sets bit 0x1 and
 * schedules a pass. After that, change callbacks reach onStateChanged through onFieldChange and
 * set bits 0x1 or 0x2. executeBindings takes and clears all bits under the lock, reads
 * getOnboardingPlaying once and passes it to ViewUtils.setGone. invalidateAll sets bit 0x4 so that
 * the first pass runs even before any model is set.
 */
package com.torsano.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torsano.android.R;
import com.torsano.ui.match.MatchViewModel;
import com.torsano.util.ViewUtils;
import com.torsano.video.AzarWebrtcVideoView;
import com.torsano.widget.AzarRelativeLayout;

public class ChatLayoutBinding extends android.databinding.ViewDataBinding
{

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds;

    // 0x1: state replaced or changed, 0x2: state property 35 changed, 0x4: full rebind
    private long dirtyFlags;

    public final AzarWebrtcVideoView videoView;

    public final AzarRelativeLayout rootLayout;

    public final FrameLayout stateFragmentContainer;
    /**
     * The current model; it may be null until setState is called, and executeBindings then treats
     * the onboarding flag as false.
     */
    private MatchViewModel state;

    static
    {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put( R.id.state_fragment_container, 2 );
    }


    public ChatLayoutBinding( android.databinding.DataBindingComponent bindingComponent , View root )
    {
        // The 1 reserves one observable slot, index 0, which setState fills through
        // updateRegistration.
        super( bindingComponent , root , 1 );
        this.dirtyFlags = -1L;
        // Only the container has an id entry (slot 2); the root (slot 0) and the video view (slot
        // 1) are found by their tags.
        Object[] bindings = mapBindings( bindingComponent , root , 3 , sIncludes , sViewsWithIds );
        this.rootLayout = (AzarRelativeLayout) bindings[0];
        this.rootLayout.setTag( null );
        this.stateFragmentContainer = (FrameLayout) bindings[2];
        this.videoView = (AzarWebrtcVideoView) bindings[1];
        // The video view's tag is cleared because the video view is bound by an expression and was
        // found through its marker tag.
        this.videoView.setTag( null );
        setRootTag( root );
        invalidateAll();
    }


    @Override
    public void invalidateAll()
    {
        synchronized (this)
        {
            // 0x4 is the full-rebind bit, and it falls inside the mask 7 tested in
            // executeBindings.
            this.dirtyFlags = 4;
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


    /**
     * Public so the fragment can ask for a rebind after the model changed outside a notifying
     * setter.
     */
    @Override
    public void requestRebind()
    {
        super.requestRebind();
    }


    public void setState( MatchViewModel State )
    {
        // Moves the change listener from the old model to the new one, so changes to a replaced
        // model no longer dirty this binding.
        updateRegistration( 0 , State );
        this.state = State;
        synchronized (this)
        {
            this.dirtyFlags |= 1;
        }
        // Notifies listeners with id 53, the same id that setVariable accepts.
        notifyPropertyChanged( 53 );
        super.requestRebind();
    }


    @Override
    protected boolean onFieldChange( int localFieldId , Object object , int fieldId )
    {
        // Local field 0 is the only observable slot, so every other id returns false and requests
        // no rebind.
        switch (localFieldId)
        {
            case 0:
                return onStateChanged( (MatchViewModel) object , fieldId );
            default:
                return false;
        }
    }


    private boolean onStateChanged( MatchViewModel State , int fieldId )
    {
        // Field id 0 signals that all properties changed, so it is treated like a model swap and
        // sets bit 0x1.
        if (fieldId == 0)
        {
            synchronized (this)
            {
                this.dirtyFlags |= 1;
            }
            return true;
        }
        else if (fieldId == 35)
        {
            synchronized (this)
            {
                this.dirtyFlags |= 2;
            }
            return true;
        }
        // Returning false for other property ids means changes to them do not trigger a rebind.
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
        MatchViewModel state = this.state;
        boolean stateGetOnboardingPlaying20 = false;
        // Mask 7 covers bits 0x1, 0x2 and 0x4, so a swap, a change to property 35 or a full rebind
        // each recompute the flag.
        if ((dirtyFlags & 7) != 0)
        {
            if (state != null)
            {
                stateGetOnboardingPlaying20 = state.getOnboardingPlaying();
            }
        }
        if ((dirtyFlags & 7) != 0)
        {
            // Example: after setState(null), bit 0x1 is set, the state is null, the flag stays
            // false and setGone receives false.
            ViewUtils.setGone( this.videoView , stateGetOnboardingPlaying20 );
        }
    }
    public MatchViewModel getState() {
        return state;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Any other id returns false so that the caller knows the variable is not part of this
        // layout.
        if (variableId == 53) {
            setState((MatchViewModel) variable);
            return true;
        }
        return false;
    }



    public static ChatLayoutBinding inflate( LayoutInflater inflater , ViewGroup root , boolean attachToRoot )
    {
        // Uses the default binding component returned by DataBindingUtil.getDefaultComponent.
        return inflate( inflater , root , attachToRoot , android.databinding.DataBindingUtil.getDefaultComponent() );
    }


    public static ChatLayoutBinding inflate( LayoutInflater inflater , ViewGroup root , boolean attachToRoot , android.databinding.DataBindingComponent bindingComponent )
    {
        // The cast holds because DataBindingUtil builds this class for the chat layout through
        // bind below.
        return (ChatLayoutBinding) android.databinding.DataBindingUtil.inflate( inflater , R.layout.layout_chat , root , attachToRoot , bindingComponent );
    }


    public static ChatLayoutBinding bind( View view , android.databinding.DataBindingComponent bindingComponent )
    {
        // Only a root whose tag matches this layout's marker is wrapped; otherwise a
        // RuntimeException is thrown.
        if ("layout/layout_chat_0".equals( view.getTag() ))
        {
            return new ChatLayoutBinding( bindingComponent , view );
        }
        throw new RuntimeException( "view tag isn't correct on view:" + view.getTag() );
    }

}
