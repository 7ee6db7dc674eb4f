/*
 * Shows the user-center screen: onCreateView only inflates the user_center layout without
 * attaching it to the container, and adds no listeners or state.
 */
package com.tallatro.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tallatro.mockgps.R;

public class FourthFragment extends Fragment {
    private View mView;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.user_center,container,false);
        return mView;
    }
}
