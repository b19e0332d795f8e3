/*
 * Shows the welcome screen's version text and three loading dots whose background colours pulse.
 * The pulse runs from onResume to onPause: start builds one infinite reversing colour animator per
 * dot, staggered by 200 ms, and keeps them in a list; stop cancels and clears that list, so each
 * resume starts a fresh set. updateStatusText reads the IMS service state and picks a status
 * string.
 */
package com.meldevo.beam.views;

import com.meldevo.beam.app.BeamApp;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvatix.v4b.R;

import java.util.ArrayList;

public class WelcomeFragment extends Fragment {

    private TextView versionText;
    private View[] loadingDots;

    /**
     * Animators started by the current resume; a raw list, cast to ValueAnimator when iterated.
     */
    private ArrayList animators=new ArrayList();

    public static WelcomeFragment newInstance() {
        return new WelcomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.aa_welcome_fragment, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        startLoadingAnimation();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopLoadingAnimation();

    }

    private void startLoadingAnimation(){

       Integer colorFrom = getResources().getColor(R.color.dialer_incall_transfer_dot_start_color);
        Integer colorTo = getResources().getColor(R.color.loading_dot_foreground_color);
        int counter=0;
        for(View v:loadingDots){
            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
            // The cast needs each dot's background in the layout to be a GradientDrawable.
            GradientDrawable drawable=(GradientDrawable)v.getBackground();
            colorAnimation.addUpdateListener(new DotColorUpdateListener(this, drawable));
            // Dot 0 starts at once, dot 1 after 200 ms and dot 2 after 400 ms, giving a wave
            // across the dots.
            colorAnimation.setStartDelay(counter*200);
            colorAnimation.setRepeatCount(ValueAnimator.INFINITE);
            colorAnimation.setRepeatMode(ValueAnimator.REVERSE);

            colorAnimation.setDuration(1000);
            colorAnimation.start();
            animators.add(colorAnimation);
            counter++;
        }
    }

    private void stopLoadingAnimation(){
        for(ValueAnimator v:(ArrayList<ValueAnimator>)animators){
            v.cancel();
        }
        // Clearing keeps cancelled animators from piling up across pause and resume cycles.
        animators.clear();
    }

    private void bindViews(View view) {
        versionText=(TextView)view.findViewById(R.id.signin_version);
        loadingDots=new View[]{
                view.findViewById(R.id.loading_dot_1),
                view.findViewById(R.id.loading_dot_2),
                view.findViewById(R.id.loading_dot_3)};
    }

    public void updateStatusText() {
        // Any exception thrown while reading the service state is only printed.
        try
        {
            int sState = BeamApp.getInstance().getServiceConnector().getImsSdk().getServiceState();

            // The status string is looked up but not displayed
            if (sState == 2) {
                // State 2 selects provisioning; 3 or 4 select registering; every other value
                // selects loading.
                getString(R.string.welcome_screen_provisioning);
            }
            else if (sState != 3 && sState != 4)
            {
                getString(R.string.welcome_screen_loading);
            }
            else
            {
                getString(R.string.welcome_screen_registering);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}
