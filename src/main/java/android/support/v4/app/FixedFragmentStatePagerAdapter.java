/*
 * Holds one setter that writes into a fragment's package-private state field, so the bundle the
 * fragment is later restored from can be replaced or cleared. It only has an effect in the window
 * after instantiateItem adds the fragment and before the fragment becomes active, so callers must
 * use it there.
 */
package android.support.v4.app;

/**
 * FragmentStatePagerAdapter whose pages may have their restored state replaced. The base adapter
 * restores saved states by position, so after notifyDataSetChanged with POSITION_NONE a page can
 * get the state of the item that was at its position before; calling
 * setFragmentSavedFragmentState(fragment, null) from instantiateItem drops it. It lives in this
 * package because the fragment's saved state is package-private.
 */
public abstract class FixedFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

	public FixedFragmentStatePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * Sets the state the fragment is created from; works while the fragment is not yet active,
	 * that is right after instantiateItem added it. An active fragment is left as it is.
	 */
	public void setFragmentSavedFragmentState(Fragment fragment, Fragment.SavedState state) {
		// A negative mIndex is what this class treats as not yet active. A null fragment is
		// ignored.
		if (fragment != null && fragment.mIndex < 0) {
			fragment.mSavedFragmentState = state != null ? state.mState : null;
		}
	}
}
