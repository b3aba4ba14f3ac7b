package br.com.raldazo.taxifonedriver.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import br.com.raldazo.taxifonedriver.fragment.PaListFragment;
import br.com.raldazo.taxifonedriver.message.Message;
import br.com.raldazo.taxifonedriver.message.PaListMessage;

/**
 * Hosts PaListFragment, forwards incoming messages to it and keeps the latest PaListMessage across
 * recreation.
 */
public class PaListActivity extends MessageAwareActivity {

	private static final String TAG = PaListActivity.class.getSimpleName();

	private PaListMessage paListMessage;
	private PaListFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		if (savedInstanceState != null) {
			paListMessage = (PaListMessage) savedInstanceState.getSerializable("paListMessage");
		}
		// A fresh fragment is added every time and handed the saved message. That only works
		// because onSaveInstanceState() removes the fragment first, so the system never restores a
		// second copy; onStart() adds it again when the activity returns without being recreated.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		fragment = new PaListFragment();
		fragment.setPaListMessage(paListMessage);
		transaction.add(android.R.id.content, fragment, PaListFragment.class.getName());
		transaction.commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Back without being recreated: the fragment that onSaveInstanceState() removed is added
		// again, handed the latest message.
		if (!fragment.isAdded()) {
			fragment.setPaListMessage(paListMessage);
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, PaListFragment.class.getName()).commit();
		}
	}

	@Override
	protected void onMessage(Message message) {
		if (message instanceof PaListMessage) {
			paListMessage = (PaListMessage) message;
		}
		// Every message is forwarded, not only PaListMessage.
		fragment.onMessage(message);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The removal has to be committed before super saves state; otherwise the restored
		// fragment would sit alongside the new one added in onCreate(). From Android 9 this runs
		// after onStop(), when only a commit that allows state loss is taken.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.remove(fragment);
		transaction.commitAllowingStateLoss();
		super.onSaveInstanceState(outState);
		if (paListMessage != null) {
			outState.putSerializable("paListMessage", paListMessage);
		}
	}
}
