/*
 * Binds a list of JobGetSet jobs into rows inflated from R.layout.job, writing the customer name,
 * distance in km, price in rupees and the pickup and drop text. The status chooses one of two
 * icons: "Completed", in any letter case, shows comp and hides rej, and any other status shows rej
 * and hides comp. The adapter reads the caller's list directly, so the caller must notify it when
 * that list changes.
 */
package com.ixnolia.syflextechno.hanscabdriver.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnolia.syflextechno.hanscabdriver.R;
import com.ixnolia.syflextechno.hanscabdriver.models.JobGetSet;

import java.util.List;

public class AcceptedJobAdapter extends RecyclerView.Adapter<AcceptedJobAdapter.MyViewHolder> {

    /**
     * Held as given; the item count and every bound row come straight from this list.
     */
    private List<JobGetSet> accepetedJobLists;
    private LayoutInflater inflater;
    private Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, distance, price, from, to;
        public ImageView rej,comp;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);

            distance = view.findViewById(R.id.distance);
            price = view.findViewById(R.id.price);
            from = view.findViewById(R.id.from);
            to = view.findViewById(R.id.to);
            rej=view.findViewById(R.id.rej);
            // comp is looked up under the view id com.
            comp=view.findViewById(R.id.com);



        }
    }


    public AcceptedJobAdapter(List<JobGetSet> accepetedJobLists) {
        this.accepetedJobLists = accepetedJobLists;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.job, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        JobGetSet acceptedJobList = accepetedJobLists.get(position);


            Log.d("Accepte",acceptedJobList.getName());
        holder.name.setText("Customer Name : " + acceptedJobList.getName());

        // For example, a distance of 12.5 shows as "Distance : 12.5Km", with no space before Km.
        holder.distance.setText("Distance : " + acceptedJobList.getDistance() +"Km");
        // For example, a price of 250 shows as "Rs 250".
        holder.price.setText("Rs "+ acceptedJobList.getPrice());
        holder.from.setText(acceptedJobList.getPick());
        Log.d("hjfnn",acceptedJobList.getDrop());
        holder.to.setText(acceptedJobList.getDrop());
        // Both branches set both icons, so a recycled row never keeps the previous job's icon
        // state.
        if(acceptedJobList.getStatus().equalsIgnoreCase("Completed")){
            holder.comp.setVisibility(View.VISIBLE);
            holder.rej.setVisibility(View.GONE);
        }
        else {
            holder.rej.setVisibility(View.VISIBLE);
            holder.comp.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return accepetedJobLists.size();
    }

}
