/*
 * Hosts the taximeter details screen: it creates or reuses the details fragment, wires a presenter
 * to it, and keeps a binding to TaximeterService while visible. onStart starts and binds the
 * service, and onStop unbinds it. Once connected, the activity registers a listener that forwards
 * each meter update to the presenter together with the current config. The presenter is built in
 * onCreate, before onStart can bind, so it exists by the time updates arrive.
 */
package br.com.raldazo.taxifonedriver.feature.taximeterdetails;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MenuItem;

import br.com.raldazo.taxifonedriver.activity.MessageAwareActivity;
import br.com.raldazo.taxifonedriver.androidservice.TaximeterService;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.taximeter.TaximeterJobData;
import br.com.raldazo.taxifonedriver.taximeter.TaximeterListener;
import br.com.raldazo.taxifonedriver.util.ActivityUtils;

import com.google.android.gms.common.ConnectionResult;

public class TaximeterDetailsActivity extends MessageAwareActivity {
    private TaximeterService taximeterService;
    private boolean isTaximeterServiceBound;
    private TaximeterDetailsPresenter taximeterDetailsPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Looks in the content container first so that, after recreation, the fragment restored by
        // the FragmentManager is reused instead of a second one being added.
        TaximeterDetailsFragment taximeterDetailsFragment = (TaximeterDetailsFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if(taximeterDetailsFragment == null) {
            taximeterDetailsFragment = TaximeterDetailsFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), taximeterDetailsFragment, android.R.id.content);
        }
        // The presenter's constructor calls setPresenter on the fragment, so the fragment has its
        // presenter before its own onStart calls start.
        taximeterDetailsPresenter = new TaximeterDetailsPresenter(taximeterDetailsFragment);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        bindTaximeterService();
    }

    @Override
    public void onStop() {
        super.onStop();
        unbindTaximeterService();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow enabled in onCreate simply finishes this activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void bindTaximeterService() {
        Intent taximeterIntent = new Intent(this, TaximeterService.class);
        // Starting the service as well as binding means it is a started service, so it keeps
        // running after onStop unbinds.
        startService(taximeterIntent);
        // bindService returns whether the bind request succeeded; that result drives the guard in
        // unbindTaximeterService.
        isTaximeterServiceBound = bindService(taximeterIntent, taximeterServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindTaximeterService() {
        // The flag is set once bindService succeeds, before onServiceConnected. Calling
        // unbindService for a connection that is not bound throws IllegalArgumentException.
        if(isTaximeterServiceBound) {
            unbindService(taximeterServiceConnection);
            isTaximeterServiceBound  = false;
        }
    }

    /**
     * The binder is assumed to be the service's LocalBinder, which gives direct access to the
     * service object in this process.
     */
    private ServiceConnection taximeterServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            TaximeterService.LocalBinder binder = (TaximeterService.LocalBinder) service;
            taximeterService = binder.getService();
            isTaximeterServiceBound = true;
            // Only onTaximeterUpdate acts; readyToStart and failOnStart are ignored on this
            // screen.
            taximeterService.setExternalTaximeterListener(new TaximeterListener() {
                @Override
                public void readyToStart() {
                }

                @Override
                public void onTaximeterUpdate(TaximeterJobData taximeterJobData) {
                    // The config is read again from Preferences on each update rather than cached.
                    taximeterDetailsPresenter.show(Preferences.getInstance().getTaximeterConfig(), taximeterJobData);
                }

                @Override
                public void failOnStart(ConnectionResult connectionResult) {
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            isTaximeterServiceBound = false;
        }
    };
}
