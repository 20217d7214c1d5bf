/*
 * Shows full-operation license records as RecyclerView rows, each with number, subject, accepter,
 * location, amount, unit, accept date and time, verifier, a picture link and the accepter's user
 * type. onCreateViewHolder inflates a row and its ViewHolder looks up the text views and records
 * their original text colours once. onBindViewHolder then fills the row from one
 * FullOperationLicense, resets the colours and tints the row for user types "2" and "3". The
 * picture link opens ActivityImagePreview with the picture URL.
 */
package com.mellavex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mellavex.DRP.ActivityImagePreview;
import com.mellavex.DRP.R;
import com.mellavex.models.FullOperationLicense;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.ValueKeeper;

import java.util.List;

/**
 * The adapter keeps the list it is given rather than a copy, so changes to that list show up after
 * the owner notifies the adapter.
 */
public class AdapterFullOperation extends RecyclerView.Adapter<AdapterFullOperation.ViewHolder> {

    private Activity mActivity;
    private List<FullOperationLicense> mItems;

    public AdapterFullOperation(Activity activity, List<FullOperationLicense> items) {
        mItems = items;
        mActivity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated with no parent, so the ViewGroup plays no part in the row's layout
        // parameters here.
        return new ViewHolder(View.inflate(parent.getContext(), R.layout.reports_full_operation_item, null));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Each nullable string from the item is shown as an empty string when null, so no view
        // keeps text from a previously bound item.
        FullOperationLicense item = mItems.get(position); // get the item

        holder.number.setText(item.getNumber() == null ? "" : item.getNumber());
        holder.subject.setText(item.getSubject() == null ? "" : item.getSubject());
        // The user type is read once here and used twice below: once for the label text and once
        // for the colour choice.
        final String acceptor_user_type = item.getAccepterUserType() == null ? "" : item.getAccepterUserType();
        holder.mobile.setText(item.getAccepterMobile() == null ? "" : item.getAccepterMobile());
        holder.location.setText(item.getLocation() == null ? "" : item.getLocation());
        // A null or empty amount is shown as "0", unlike the other fields, which fall back to an
        // empty string.
        holder.amount.setText(item.getAmount() == null || item.getAmount().isEmpty() ? "0" : item.getAmount());
        holder.unit.setText(item.getUnit() == null ? "" : item.getUnit());

        // Keeps only the part of the accept timestamp before "T"; a value without "T" is kept
        // whole.
        String date = item.getAcceptDate() == null ? "" : item.getAcceptDate().split("T")[0];

        // When the phone language is "fa" the date part is converted with
        // MethodHelper.convertGregDateToPersian; otherwise it is shown as it is, and an empty date
        // stays empty.
        holder.date.setText(date.isEmpty() ? "" : (ValueKeeper.getPhoneLanguage(mActivity).equals("fa") ? MethodHelper.convertGregDateToPersian(date) : date));
        // Takes the first five characters after "T", so "14:30:00" gives "14:30"; a value without
        // "T" shows no time, and one with under five characters there throws.
        String[] dateTime = item.getAcceptDate() == null ? new String[0] : item.getAcceptDate().split("T");
        holder.time.setText(dateTime.length < 2 ? "" : dateTime[1].substring(0, 5));
        holder.verifier.setText(item.getVerifier() == null ? "" : item.getVerifier());
        holder.accepter.setText(item.getAccepterName() == null ? "" : item.getAccepterName());

        //  shows whether a picture is attached
        SpannableString content = new SpannableString(item.getPictureUrl() == null || item.getPictureUrl().isEmpty() ? "ندارد" : mActivity.getString(R.string.has));
        // The underline covers the whole text, so both the "has" string and the literal fallback
        // are shown as a link.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        holder.image.setText(content);

        String user_type = "";
        // Codes "1", "2" and "3" map to the contractor, supervision and owner labels; any other
        // code, including an empty one, leaves the label blank.
        if (acceptor_user_type.equals("1"))
            user_type = mActivity.getString(R.string.contractor);
        else if (acceptor_user_type.equals("2"))
            user_type = mActivity.getString(R.string.supervision);
        else if (acceptor_user_type.equals("3"))
            user_type = mActivity.getString(R.string.owner);

        holder.user_type.setText(user_type);

        // setting click listener for image.
        holder.image.setOnClickListener(view -> {
            // nothing to preview without a picture
            if (item.getPictureUrl() == null || item.getPictureUrl().isEmpty())
                return;
            // The click checks the picture URL again because the listener is set on every row,
            // including rows with no picture.
            Intent intent = new Intent(mActivity, ActivityImagePreview.class)
                    .putExtra("url", item.getPictureUrl());
            mActivity.startActivity(intent);
        });

        // Only types "2" (red) and "3" (green) set colours; every other type keeps the layout's
        // original colours, restored here on each bind.
        for (int i = 0; i < holder.coloured.length; i++)
            holder.coloured[i].setTextColor(holder.defaultColours[i]);
        // An empty type skips the switch, so the row keeps the default colours that were just
        // restored.
        if (!acceptor_user_type.isEmpty())
            switch (acceptor_user_type) {
                case "2":
                    holder.number.setTextColor(Color.RED);
                    holder.subject.setTextColor(Color.RED);
                    holder.location.setTextColor(Color.RED);
                    holder.amount.setTextColor(Color.RED);
                    holder.verifier.setTextColor(Color.RED);
                    holder.mobile.setTextColor(Color.RED);
                    holder.user_type.setTextColor(Color.RED);
                    holder.date.setTextColor(Color.RED);
                    holder.time.setTextColor(Color.RED);
                    holder.accepter.setTextColor(Color.RED);
                    break;
                case "3":
                    holder.number.setTextColor(Color.GREEN);
                    holder.subject.setTextColor(Color.GREEN);
                    holder.location.setTextColor(Color.GREEN);
                    holder.amount.setTextColor(Color.GREEN);
                    holder.verifier.setTextColor(Color.GREEN);
                    holder.mobile.setTextColor(Color.GREEN);
                    holder.user_type.setTextColor(Color.GREEN);
                    holder.date.setTextColor(Color.GREEN);
                    holder.time.setTextColor(Color.GREEN);
                    holder.accepter.setTextColor(Color.GREEN);
                    break;
            }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be created before its data arrives.
        return mItems == null ? 0 : mItems.size();
    }

    /**
     * An inner class rather than a static one, because the constructor reads mActivity from the
     * adapter for the font setup.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView number;
        private TextView subject;
        private TextView location;
        private TextView amount;
        private TextView unit;
        private TextView verifier;
        private TextView image;
        private TextView mobile;
        private TextView user_type;
        private TextView date;
        private TextView time;
        private TextView accepter;
        private TextView desc;
        private TextView[] coloured;
        private ColorStateList[] defaultColours;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            number = itemView.findViewById(R.id.text_view_number);
            subject = itemView.findViewById(R.id.text_view_subject);
            location = itemView.findViewById(R.id.text_view_location);
            amount = itemView.findViewById(R.id.text_view_amount);
            unit = itemView.findViewById(R.id.text_view_unit);
            verifier = itemView.findViewById(R.id.text_view_verifier);
            image = itemView.findViewById(R.id.text_view_image);

            mobile = itemView.findViewById(R.id.text_view_mobile);
            user_type = itemView.findViewById(R.id.text_view_user_type);
            date = itemView.findViewById(R.id.text_view_date);
            time = itemView.findViewById(R.id.text_view_time);
            accepter = itemView.findViewById(R.id.text_view_accepter);
            // These are exactly the ten views that onBindViewHolder tints red or green; unit and
            // image are left out, so they never change colour.
            coloured = new TextView[]{number, subject, location, amount, verifier, mobile, user_type, date, time, accepter};
            defaultColours = new ColorStateList[coloured.length];
            // Records each view's colours before any bind changes them, so the reset in
            // onBindViewHolder restores the layout's own colours on recycled rows.
            for (int i = 0; i < coloured.length; i++)
                defaultColours[i] = coloured[i].getTextColors();
            // The font is applied once per row when it is created, not on every bind.
            FontHelper.applyTypefaceToAll(itemView, mActivity);

        }
    }
}
