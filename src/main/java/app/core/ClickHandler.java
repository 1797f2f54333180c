/*
 * Handles clicks in two ways chosen by mode, with target and payload changing meaning to match.
 * Mode 0 opens a fixed website from a dialog button and closes the dialog only when an activity
 * started. Any other mode requests connection details for a clicked server row and passes the
 * reply to QrCodeCallback.
 */
package app.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.soldalio.newplayer.R;

import network.ApiClient;
import network.RequestParams;

public final class ClickHandler implements View.OnClickListener {

    /////////////////////////////////////////////////////////////////////////////////////////////
    // PUBLIC INSTANCE VARIABLES
    /////////////////////////////////////////////////////////////////////////////////////////////

    public final int mode;
    /**
     * Mode 0: a Context; any other mode: the clicked row's ServerViewHolder.
     */
    public final Object target;
    /**
     * Mode 0: the AlertDialog to dismiss; any other mode: the clicked ServerEntry.
     */
    public final Object payload;

    /////////////////////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTORS
    /////////////////////////////////////////////////////////////////////////////////////////////

    public ClickHandler(Object target, int mode, Object payload) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // PUBLIC INSTANCE METHODS
    /////////////////////////////////////////////////////////////////////////////////////////////

    @Override public void onClick(View view) {
        switch (mode) {
            case 0:
                Context context = (Context) target;
                AppCompatDialog dialog = (AlertDialog) payload;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://stream-portal.example"));
                // NEW_TASK lets the intent start from a context that is not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                try {
                    context.startActivity(intent);
                    // When no activity can take the link the dialog stays open and a toast
                    // explains, so the user can try again.
                    dialog.dismiss();
                } catch (ActivityNotFoundException | SecurityException exception) {
                    Toast.makeText(context, R.string.splash_website_unavailable, Toast.LENGTH_LONG).show();
                }
                break;
            default:
                ServerViewHolder viewHolder = (ServerViewHolder) target;
                ServerEntry item = (ServerEntry) payload;
                // The pre-increment makes this click the latest request; callbacks from earlier
                // clicks compare their id against latestRequestId and do nothing.
                long requestId = ++viewHolder.adapter.latestRequestId;

                // A new client for each click; the body is the signed fields plus method_name and
                // the row's cid, Base64-encoded under data in the same way as the configuration
                // request.
                ApiClient http = new ApiClient();
                RequestParams params = new RequestParams();
                RequestSigner signed = new RequestSigner();
                JsonObject data = (JsonObject) new Gson().toJsonTree(signed);

                data.addProperty("method_name", "gt_svr_mc");
                data.addProperty("cid", item.cid);

                // DEFAULT inserts line breaks into long output, unlike the NO_WRAP used when
                // replies are decoded.
                byte[] encoded = Base64.encode(data.toString().getBytes(), Base64.DEFAULT);
                String base64EncodedData = new String(encoded);

                params.values.put("data", base64EncodedData);

                http.send(params, new QrCodeCallback(viewHolder.adapter, requestId));
                break;
        }
    }
}
