/*
 * Stand-in for an item animator of the RecyclerView item-animators library (ProGuard name b_2),
 * which no registry serves: it hands on to RecyclerView's DefaultItemAnimator.
 */
package it.gmariotti.recyclerview.itemanimator;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;

public class b_2 extends DefaultItemAnimator {

	public b_2(RecyclerView recyclerView) {
	}
}
