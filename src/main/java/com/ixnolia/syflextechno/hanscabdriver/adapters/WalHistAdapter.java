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

    private List<WalHistGetSet> accepetedJobLists;
    private LayoutInflater inflater;
    private Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView date, price,txt, from, to;
        public LinearLayout loca;

        public MyViewHolder(View view) {
            super(view);
            date = view.findViewById(R.id.date);

            price = view.findViewById(R.id.price);
            txt = view.findViewById(R.id.waltadtext);
            from = view.findViewById(R.id.from);
            to = view.findViewById(R.id.to);
            loca = view.findViewById(R.id.locat);


        }
    }


    public WalHistAdapter(List<WalHistGetSet> accepetedJobLists) {
        this.accepetedJobLists = accepetedJobLists;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.walhist_layout, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {


        WalHistGetSet acceptedJobList = accepetedJobLists.get(position);
        holder.date.setText("Date : " + acceptedJobList.getDate());

        if (acceptedJobList.getCredit().equalsIgnoreCase("0.00")) {
            holder.price.setText("Rs. " + acceptedJobList.getDebit());
            holder.price.setTextColor(Color.parseColor("#C0392B"));
        } else if (acceptedJobList.getDebit().equalsIgnoreCase("0.00")) {
            holder.price.setText("Rs. " + acceptedJobList.getCredit());
            holder.price.setTextColor(Color.parseColor("#27BB4D"));
        }
        if (!acceptedJobList.getPick().equalsIgnoreCase("no cordinates")) {
            holder.from.setText(acceptedJobList.getPick());

            holder.to.setText(acceptedJobList.getDrop());
            holder.loca.setVisibility(View.VISIBLE);
            holder.txt.setText(acceptedJobList.getBookid());

        } else {
            // recycled rows may still show a previous entry's trip details
            holder.loca.setVisibility(View.GONE);
        }


    }

    @Override
    public int getItemCount() {
        return accepetedJobLists.size();
    }

}
