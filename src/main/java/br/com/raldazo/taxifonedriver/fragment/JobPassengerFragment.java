package br.com.raldazo.taxifonedriver.fragment;

import androidx.fragment.app.Fragment;

import br.com.raldazo.taxifonedriver.entity.Job;
import br.com.raldazo.taxifonedriver.entity.JobPassenger;

public class JobPassengerFragment extends Fragment {

    public static JobPassengerFragment newInstance(JobPassenger jobPassenger) {
        return new JobPassengerFragment();
    }

    public void showPassenger(Job job) {
    }
}
