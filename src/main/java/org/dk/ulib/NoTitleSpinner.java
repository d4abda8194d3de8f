/*
 * Spinner whose click opens the usual popup and then sets full-screen flags on the popup's dialog
 * window. After super.performClick has opened the dialog, reflection finds Spinner's
 * AlertDialog-typed field and reads it from this instance. The window of that dialog then gets
 * FLAG_FULLSCREEN.
 */
package org.dk.ulib;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Spinner;

import java.lang.reflect.Field;

public class NoTitleSpinner extends Spinner
{
  public NoTitleSpinner(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  public NoTitleSpinner(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public NoTitleSpinner(Context context)
  {
    super(context);
  }

  @Override
  public boolean performClick()
  {
    boolean showing = super.performClick();

    try {
      Field[] fields = Spinner.class.getDeclaredFields();
      Field dialogField = null;
      // The field is matched by type, not by name, and the first AlertDialog-typed field declared
      // directly on Spinner wins.
      for (Field field : fields) {
        if (field.getType().getName().equals(AlertDialog.class.getName())) {
          dialogField = field;
          break;                          // Field found, break out of the loop
        }
      }
      if (dialogField == null) {
        // If no such field exists, the popup opened by super.performClick stays open but false is
        // returned.
        return false;
      }
      dialogField.setAccessible(true);
      AlertDialog aDialog  = (AlertDialog)dialogField.get(this);
      Window window = aDialog.getWindow();
      window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    } catch (IllegalArgumentException e) {
        // ignore
    } catch (IllegalAccessException e) {
      // ignore
    }

    return showing;
  }
}
