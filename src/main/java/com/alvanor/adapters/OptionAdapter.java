/*
 * Renders the settings rows that AdapterWithNative hands on after its ad places. getOptionViewType
 * maps each model to one of four view types; onCreateOptionViewHolder inflates one shared row
 * layout and shows only the widgets that type uses; onBindOptionViewHolder fills them in. A switch
 * flip updates the model and writes a boolean preference under the model's id. A tap on a row with
 * an icon sends that id to the OptionInterface. appStatus is read when a row is bound, for its
 * look, and again when it is tapped, for the click.
 */
package com.alvanor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alvanor.R;
import com.alvanor.helpers.FontsHelper;
import com.alvanor.helpers.PreferencesManager;
import com.alvanor.models.OptionBoolean;
import com.alvanor.models.OptionHeader;
import com.alvanor.models.OptionHeaderBoolean;
import com.alvanor.models.OptionString;

import java.util.ArrayList;

/**
 * The settings list: headers, headers with a switch, rows with a switch and rows with a value.
 * A switch stores its id's boolean; a tap on a row with an icon is handed to the OptionInterface.
 * While the app is off every row shows disabled and ignores taps and flips.
 */
public class OptionAdapter extends AdapterWithNative {

    /**
     * Receives the id of a tapped OptionBoolean or OptionString row, and only while appStatus is
     * true.
     */
    public interface OptionInterface {
        void clickOnOption(String id);
    }

    /**
     * These types start at zero, so they never clash with the negative types AdapterWithNative
     * keeps for its empty and ad places.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_HEADER_BOOLEAN = 1;
    private static final int TYPE_BOOLEAN = 2;
    private static final int TYPE_STRING = 3;

    private final OptionInterface mOptionInterface;
    private boolean appStatus = true;

    public OptionAdapter(ArrayList<Object> data, Context context, OptionInterface optionInterface) {
        super(data, context);
        mOptionInterface = optionInterface;
    }

    /**
     * Bound rows are not refreshed here, so the caller must notify the adapter before their look
     * changes. A tap checks the new value at once.
     */
    public void setAppStatus(boolean appStatus) {
        this.appStatus = appStatus;
    }

    /**
     * Each row_option view holds all four widgets, and onCreateOptionViewHolder hides the ones its
     * type does not use.
     */
    static class OptionHolder extends RecyclerView.ViewHolder {
        final ImageView iconI;
        final TextView titleT;
        final TextView valueT;
        final SwitchCompat valueS;

        OptionHolder(View itemView) {
            super(itemView);
            iconI = itemView.findViewById(R.id.iconI);
            titleT = itemView.findViewById(R.id.titleT);
            valueT = itemView.findViewById(R.id.valueT);
            valueS = itemView.findViewById(R.id.valueS);
        }
    }

    @Override
    protected int getOptionViewType(Object item) {
        if (item instanceof OptionHeader) return TYPE_HEADER;
        // OptionBoolean extends OptionHeaderBoolean, so it must be tested first. If the order were
        // swapped, every OptionBoolean row would get the header type, with a bold title and no
        // icon.
        if (item instanceof OptionBoolean) return TYPE_BOOLEAN;
        if (item instanceof OptionHeaderBoolean) return TYPE_HEADER_BOOLEAN;
        // Any other model falls through to TYPE_STRING. onBindOptionViewHolder then casts it to
        // OptionString and throws ClassCastException if it is not one.
        return TYPE_STRING;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateOptionViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row its layout params without
        // adding it, because RecyclerView attaches rows itself.
        OptionHolder holder = new OptionHolder(LayoutInflater.from(mContext).inflate(R.layout.row_option, parent, false));
        // Typeface and visibility are set once per holder, because a holder is only ever reused
        // for the view type it was created for.
        boolean header = viewType == TYPE_HEADER || viewType == TYPE_HEADER_BOOLEAN;
        holder.titleT.setTypeface(header ? FontsHelper.getInstance(mContext).getFontBold() : FontsHelper.getInstance(mContext).getFontMain());
        holder.iconI.setVisibility(header ? View.GONE : View.VISIBLE);
        holder.valueT.setVisibility(viewType == TYPE_STRING ? View.VISIBLE : View.GONE);
        holder.valueS.setVisibility(viewType == TYPE_HEADER_BOOLEAN || viewType == TYPE_BOOLEAN ? View.VISIBLE : View.GONE);
        return holder;
    }

    @Override
    protected void onBindOptionViewHolder(RecyclerView.ViewHolder viewHolder, Object item) {
        OptionHolder holder = (OptionHolder) viewHolder;
        holder.itemView.setAlpha(appStatus ? 1f : 0.4f);
        holder.itemView.setEnabled(appStatus);
        holder.valueS.setEnabled(appStatus);
        // Both listeners are cleared first because holders are recycled. Otherwise the setChecked
        // below would fire the previous row's listener and store its value under the wrong id, and
        // a header could keep an earlier row's tap handler.
        holder.valueS.setOnCheckedChangeListener(null);
        holder.itemView.setOnClickListener(null);

        if (item instanceof OptionHeader) {
            holder.titleT.setText(((OptionHeader) item).getTitle());
        } else if (item instanceof OptionHeaderBoolean) {
            // An OptionBoolean is an OptionHeaderBoolean with an icon, and its row takes taps.
            final OptionHeaderBoolean option = (OptionHeaderBoolean) item;
            holder.titleT.setText(option.getTitle());
            // The switch is set while no listener is attached, so binding only shows the stored
            // state and writes nothing.
            holder.valueS.setChecked(option.getValue());
            holder.valueS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The model is updated as well as the preference, so a row scrolled away and
                    // bound again shows the flipped state.
                    option.setValue(isChecked);
                    PreferencesManager.getInstance(mContext).setBooleanValue(option.getId(), isChecked);
                }
            });
            if (option instanceof OptionBoolean) {
                holder.iconI.setImageResource(((OptionBoolean) option).getIconRes());
                // Only switch rows with an icon take taps. A plain OptionHeaderBoolean row reacts
                // only to its switch.
                setClick(holder, option.getId());
            }
        } else {
            OptionString option = (OptionString) item;
            holder.iconI.setImageResource(option.getIconRes());
            holder.titleT.setText(option.getTitle());
            // The value is shown as given. For example, the battery row's model holds a text like
            // "10 %".
            holder.valueT.setText(option.getValue());
            setClick(holder, option.getId());
        }
    }

    private void setClick(OptionHolder holder, final String id) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check runs at tap time, so a row bound while the app was on ignores taps
                // once the app is turned off.
                if (appStatus) {
                    mOptionInterface.clickOnOption(id);
                }
            }
        });
    }
}
