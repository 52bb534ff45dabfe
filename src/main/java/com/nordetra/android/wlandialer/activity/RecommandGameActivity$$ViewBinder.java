/*
 * Generated binder that fills the title bar and download button fields of the game activity from
 * the layout by id. On unbind it sets both fields to null, so the activity stops holding the
 * views.
 */
package com.nordetra.android.wlandialer.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;

public class RecommandGameActivity$$ViewBinder<T extends RecommandGameActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so a missing id stops binding at that lookup and the second field
    // is not filled.
    view = finder.findRequiredView(source, R.id.recommand_game_title, "field 'recommandGameTitle'");
    target.recommandGameTitle = finder.castView(view, R.id.recommand_game_title, "field 'recommandGameTitle'");
    view = finder.findRequiredView(source, R.id.recommand_game_load, "field 'recommandGameLoad'");
    target.recommandGameLoad = finder.castView(view, R.id.recommand_game_load, "field 'recommandGameLoad'");
  }

  @Override public void unbind(T target) {
    target.recommandGameTitle = null;
    target.recommandGameLoad = null;
  }
}
