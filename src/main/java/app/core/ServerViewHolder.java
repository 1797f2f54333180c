/*
 * Holds the views of one server row and a link back to the adapter that created it. The
 * constructor finds the code label, title text and root layout by id, makes the row focusable and
 * installs a RowFocusListener for the adapter's grid. ClickHandler reaches the adapter through
 * this holder to stamp each click with a new request id.
 */
package app.core;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldalio.newplayer.R;

public final class ServerViewHolder extends RecyclerView.ViewHolder {

    /////////////////////////////////////////////////////////////////////////////////////////////
    // PUBLIC INSTANCE VARIABLES
    /////////////////////////////////////////////////////////////////////////////////////////////

    public final TextView serverCodeView;
    public final TextView labelView;
    public final LinearLayout rootLayout;

    /////////////////////////////////////////////////////////////////////////////////////////////
    // PUBLIC INSTANCE VARIABLES
    /////////////////////////////////////////////////////////////////////////////////////////////

    public final ServerAdapter adapter;
    /////////////////////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTORS
    /////////////////////////////////////////////////////////////////////////////////////////////

    public ServerViewHolder(ServerAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        serverCodeView = view.findViewById(R.id.serverCode);
        labelView = view.findViewById(R.id.text);
        rootLayout = view.findViewById(R.id.rootLayout);
        // A focusable row can be reached by key navigation, which lets the focus listener fire on
        // it.
        view.setFocusable(true);
        view.setOnFocusChangeListener(new RowFocusListener(adapter.gridView));
    }
}
