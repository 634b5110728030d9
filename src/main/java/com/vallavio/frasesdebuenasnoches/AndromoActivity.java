package com.vallavio.frasesdebuenasnoches;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens: sets the content view, the action bar and the up navigation to the
 * first parent activity that exists.
 */
public abstract class AndromoActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView();

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      if (isToolbarEnabled()) {
        actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
        actionBar.show();
      } else {
        actionBar.hide();
      }
    }
  }

  protected void setToolbarTitle(int titleId) {
    setTitle(titleId);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      Class<?> parentClass = ParentChecker.firstParentClass(this);
      if (parentClass != null) {
        Intent intent = new Intent(this, parentClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        return true;
      }
    }
    return super.onOptionsItemSelected(item);
  }

  protected abstract void setContentView();

  protected abstract String getActivityTitleForAnalytics();

  protected abstract String getActivityTypeForAnalytics();

  protected abstract boolean getHandleCustomWindowColor();

  public abstract String[] getParentClassNamesArray();

  protected abstract boolean isDetailActivity();

  protected abstract boolean isParentReachable();

  protected abstract boolean isToolbarEnabled();

  /**
   * tells whether an activity has a parent to go up to
   */
  static class ParentChecker {
    public boolean isReachable(AndromoActivity activity, String theme) {
      return firstParentClass(activity) != null;
    }

    /**
     * the first class named in the activity's parent class names that exists, or null
     */
    static Class<?> firstParentClass(AndromoActivity activity) {
      for (String className : activity.getParentClassNamesArray()) {
        try {
          return Class.forName(className);
        } catch (ClassNotFoundException ce) {
          // try the next parent
        }
      }
      return null;
    }
  }
}
