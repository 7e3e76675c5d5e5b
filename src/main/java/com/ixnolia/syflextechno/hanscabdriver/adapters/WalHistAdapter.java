/*
 * Renders WalHistGetSet wallet entries into walhist_layout rows. Each row shows the date and one
 * amount, red for a debit and green for a credit. Entries with a pickup location also get a block
 * with pickup, drop and booking id. Which amount shows depends on which of credit or debit is
 * exactly the string "0.00". WalletHistory passes its live arrayWalHist, which is read on each
 * bind.
 */
package com.ixnolia.syflextechno.hanscabdriver.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnolia.syflextechno.hanscabdriver.R;
import com.ixnolia.syflextechno.hanscabdriver.models.WalHistGetSet;

import java.util.List;

public class WalHistAdapter extends RecyclerView.Adapter<WalHistAdapter.MyViewHolder> {

    /**
     * The caller's list, read directly on every bind and count.
     */
    private List<WalHistGetSet> walHistList;
    private LayoutInflater inflater;
    private Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView date, price,txt, from, to;
        public LinearLayout loca;

        public MyViewHolder(View view) {
            super(view);
            date = view.findViewById(R.id.date);

            price = view.findViewById(R.id.price);
            // txt is bound to the view id waltadtext and receives the booking id.
            txt = view.findViewById(R.id.waltadtext);
            from = view.findViewById(R.id.from);
            to = view.findViewById(R.id.to);
            loca = view.findViewById(R.id.locat);


        }
    }


    public WalHistAdapter(List<WalHistGetSet> walHistList) {
        this.walHistList = walHistList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.walhist_layout, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {


        WalHistGetSet walHist = walHistList.get(position);
        holder.date.setText("Date : " + walHist.getDate());

        // A credit of "0.00" marks a debit: credit "0.00" with debit "150.00" shows "Rs. 150.00"
        // in red. If both are "0.00", the debit branch wins and shows "Rs. 0.00". If neither is
        // "0.00", price keeps the text and color the recycled view already had.
        if (walHist.getCredit().equalsIgnoreCase("0.00")) {
            holder.price.setText("Rs. " + walHist.getDebit());
            holder.price.setTextColor(Color.parseColor("#C0392B"));
        } else if (walHist.getDebit().equalsIgnoreCase("0.00")) {
            holder.price.setText("Rs. " + walHist.getCredit());
            holder.price.setTextColor(Color.parseColor("#27BB4D"));
        }
        // Only the pickup text is checked. Entries built with a real pickup but "no cordinates" as
        // the drop still show the block with that drop text.
        if (!walHist.getPick().equalsIgnoreCase("no cordinates")) {
            holder.from.setText(walHist.getPick());

            holder.to.setText(walHist.getDrop());
            holder.loca.setVisibility(View.VISIBLE);
            holder.txt.setText(walHist.getBookid());

        } else {
            // recycled rows may still show a previous entry's trip details
            holder.loca.setVisibility(View.GONE);
        }


    }

    @Override
    public int getItemCount() {
        return walHistList.size();
    }

}
