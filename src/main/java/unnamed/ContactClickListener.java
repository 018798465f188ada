package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

/** Kind 3: the store's contact row; opens a new e-mail. */
public final class ContactClickListener implements View.OnClickListener {
    public ContactClickListener(StoreFragment fragment, int kind) {
    }

    @Override
    public void onClick(View view) {
        sendEmail(view.getContext(), null);
    }

    /** Opens the mail app on a new message with the given subject (none when null). */
    public static void sendEmail(Context context, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        if (subject != null) intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No e-mail app found.", Toast.LENGTH_SHORT).show();
        }
    }
}
