package de.sylarex.gui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

/**
 * Helper class for managing native Fragments.
 */
public class FragmentHelperNative {
	
	/**
	 * Replaces or shows the given Fragment within the given FragmentManager and layout resource.
	 * @param manager FragmentManager in which the Fragment should be replaced
	 * @param frag Fragment to replace or show
	 * @param layoutResource Layout to place the Fragment into
	 * @param addToBackStack Set true when you want to use the BackStack
	 * @return the ID of the Fragment transaction (see FragmentTransaction commit()).
	 */
	static public int openFragment(FragmentManager manager, Fragment frag, int layoutResource, boolean addToBackStack) {
		// No animations and no tag; the zero animation ids are ignored because animations is
		// false.
		return openFragment(manager, frag, layoutResource, addToBackStack, false, null,0,0,0,0);
	}

	/**
	 * Replaces or shows the given Fragment within the given FragmentManager and layout resource.
	 * @param manager FragmentManager in which the Fragment should be replaced
	 * @param frag Fragment to replace or show
	 * @param layoutResource Layout to place the Fragment into
	 * @param addToBackStack Set true when you want to use the BackStack
	 * @param tag TAG for the fragment
	 * @return the ID of the Fragment transaction (see FragmentTransaction commit()).
	 */
	static public int openFragment(FragmentManager manager, Fragment frag, int layoutResource, boolean addToBackStack, String tag) {
		return openFragment(manager, frag, layoutResource, addToBackStack, false, tag,0,0,0,0);
	}

	/**
	 * Replaces or shows the given Fragment within the given FragmentManager and layout resource.
	 * @param manager FragmentManager in which the Fragment should be replaced
	 * @param frag Fragment to replace or show
	 * @param layoutResource Layout to place the Fragment into
	 * @param addToBackStack Set true when you want to use the BackStack
	 * @param animations if true, we apply the animations to the transition
	 * @return the ID of the Fragment transaction (see FragmentTransaction commit()).
	 */
	static public int openFragment(FragmentManager manager, Fragment frag, int layoutResource, boolean addToBackStack, boolean animations, String tag, int enter, int exit, int popEnter, int popExit) {
		// replace removes every fragment currently in layoutResource before adding frag.
		FragmentTransaction trx = manager.beginTransaction();
		
		if(animations)
		{
			// Animation resource ids; popEnter and popExit play when this back stack entry is
			// popped.
			trx.setCustomAnimations(enter, exit, popEnter, popExit);
		}
	
		if(tag == null) {
			trx.replace(layoutResource, frag);			
		}
		else {
			trx.replace(layoutResource, frag, tag);	
		}
		
		
		if (addToBackStack) {
			// The entry has no name, so it cannot be popped by name, only by position or by
			// clearing.
			trx.addToBackStack(null);
		}
		
		
		// commit runs the transaction later on the main thread. It throws if the manager's state
		// has already been saved.
		return trx.commit();
	}
	
	/**
	 * Provides a convenience call to reset the BackStack to the root Fragment.
	 * @param manager FragmentManager from which the BackStack should be cleared
	 */
	static public void clearBackStack(FragmentManager manager) {
		// remove all entries from the BackStack
		manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
	
	static public String getLastBackStackEntryName(FragmentManager manager) {
		int count = manager.getBackStackEntryCount();
		
		if(count > 0) {
			// Entries added by openFragment have no name and show as "null (3)" here.
			return manager.getBackStackEntryAt(count-1).getName() + " (" + count + ")"; 
		}
		else {		
			// An empty back stack gives "null (0)".
			return "null" + " (" + count + ")"; 
		}
	}
	
	static public void addNestedFragment(Fragment parent, Fragment toAdd, String tag, int layoutResource) {
		FragmentManager childFM = parent.getChildFragmentManager();
		
		FragmentTransaction trx = childFM.beginTransaction();
		
		trx.add(layoutResource, toAdd, tag);				
		trx.commit();
		// Runs the add now, so the fragment can be found by tag straight away, for example by
		// hasNestedFragment.
		childFM.executePendingTransactions();
	}
	
	static public boolean hasNestedFragment(Fragment parent, String tag) {
		FragmentManager childFM = parent.getChildFragmentManager();
		
		Fragment found = childFM.findFragmentByTag(tag);
		
        return found!=null;
	}
	
	static public void removeNestedFragment(Fragment parent, String tag) {
		FragmentManager childFM = parent.getChildFragmentManager();
		
		Fragment found = childFM.findFragmentByTag(tag);
		
        // An unknown tag leaves the child manager unchanged.
        if(found!=null) {
        	FragmentTransaction trx = childFM.beginTransaction();
        	trx.remove(found);
        	trx.commit();
        	childFM.executePendingTransactions();
        }
	}
}
