/*
 * Fragment for the dashboard's more tab, with two entries that each open their own activity: the
 * profile page and the list of rejected rides.
 */
package com.ixnolia.syflextechno.hanscabdriver.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ixnolia.syflextechno.hanscabdriver.R;
import com.ixnolia.syflextechno.hanscabdriver.activities.Profilepage;
import com.ixnolia.syflextechno.hanscabdriver.activities.RejectedJob;

/**
 * The dashboard's more tab: the profile and the rejected rides.
 */
public class MoreFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        view.findViewById(R.id.profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity serves as the context, so the new screen opens on top of the hosting
                // activity.
                startActivity(new Intent(getActivity(), Profilepage.class));
            }
        });
        view.findViewById(R.id.rejectedrides).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), RejectedJob.class));
            }
        });
        return view;
    }
}
