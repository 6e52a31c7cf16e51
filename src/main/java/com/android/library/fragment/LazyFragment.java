package com.android.library.fragment;

import android.os.Bundle;

/**
 * Fragment that loads its data only once it is both created and visible
 */


public abstract class LazyFragment extends BaseFragment {
	
	private boolean loaded;
	private boolean firstResume;
	private boolean firstVisible;
	private boolean firstHidden;

	public LazyFragment() {
		firstResume = true;
		firstVisible = true;
		firstHidden = true;
	}

	protected abstract void onLazyLoad();

	protected abstract void onVisible();

	protected abstract void onInvisible();
	
	protected abstract void onViewStateChanged(int state);

	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The first true call goes through lazyLoad instead of onVisible. The first false call
        // goes to onFirstHide, which does nothing, so onInvisible is skipped that time.
        if (isVisibleToUser) {
            if (firstVisible) {
                firstVisible = false;
                lazyLoad();
            } else {
            	onVisible();
            }
        } else {
            if (firstHidden) {
                firstHidden = false;
                onFirstHide();
            } else {
            	onInvisible();
            }
        }
    }
	
	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		// Runs after super.onActivityCreated, so onCreateData has already run when lazyLoad fires.
		lazyLoad();
	}
	
	@Override
    public void onResume() {
        super.onResume();
        // The first onResume call is skipped; only later calls can trigger onVisible.
        if (firstResume) {
            firstResume = false;
        } else if (getUserVisibleHint()){
            onVisible();
        }
    }
	
	@Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint())
            onInvisible();
    }

    private void onFirstHide() {
    }

    // Loads only on the second call, i.e. once both creation and visibility have happened
    private synchronized void lazyLoad() {
        // loaded is never reset, so every call after the first invokes onLazyLoad.
        if (loaded)
            onLazyLoad();
        else
            loaded = true;
    }
    
	protected void setLoadingState(boolean loading) {
		// All four setters send 104 when false, so the cleared states cannot be told apart.
		onViewStateChanged(loading?100:104);
	}

	protected void setEmptyState(boolean empty) {
		onViewStateChanged(empty?101:104);
	}

	protected void setErrorState(boolean error) {
		onViewStateChanged(error?103:104);
	}
	
	protected void setNoNetState(boolean noNet) {
		onViewStateChanged(noNet?102:104);
	}
}
