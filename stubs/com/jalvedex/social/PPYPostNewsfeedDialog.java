package com.jalvedex.social;

// Plain local stand-in for the social SDK (a sign-in service, not rebuilt); everything stays on
// the device.

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/** Edits a message and, on Post, adds it to the session's news (what PPYFeedView shows). */
public class PPYPostNewsfeedDialog extends Dialog
{
  private final EditText messageEdit;

  public PPYPostNewsfeedDialog(Context context, String message)
  {
    super(context);
    setTitle("Post to news");
    messageEdit = new EditText(context);
    messageEdit.setText(message);
    Button postButton = new Button(context);
    postButton.setText("Post");
    postButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        PPYSession.getInstance().addNews(messageEdit.getText().toString());
        dismiss();
      }
    });
    Button cancelButton = new Button(context);
    cancelButton.setText(android.R.string.cancel);
    cancelButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        cancel();
      }
    });
    LinearLayout buttons = new LinearLayout(context);
    buttons.addView(postButton);
    buttons.addView(cancelButton);
    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.addView(messageEdit);
    layout.addView(buttons);
    setContentView(layout);
  }
}
