/*
 * Opens a Bluetooth RFCOMM serial link to a terminal by MAC address and exposes it as byte streams
 * through DeviceConnection. openConnection takes the address from the "uri" parameter.
 * connectBluetooth first tries the connect mode stored under "connectToCall", then falls back to
 * retryConnect, which cycles through modes 0 to 3 and stores the one that works. Every attempt
 * goes through connectBluetoothThreaded, which runs a worker thread that sets the shared _sock
 * field, and waits on a cancellable latch kept in _mutex. The read, write and available calls need
 * openSocketInputOutputStreams to have run after a successful connect.
 */
package com.welvetix.devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;

import com.welvetix.api.terminal.ApplicationDisplayListener;
import com.welvetix.api.terminal.TerminalMessageType;
import com.welvetix.api.terminal.ZoopTerminalException;
import com.welvetix.commons.APIParameters;
import com.welvetix.commons.Extras;
import com.welvetix.commons.ZLog;
import com.welvetix.commons.ZoopCancellableMutex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class BluetoothSPPIOConnection implements DeviceConnection {
	/**
	 * Set by the connect thread and by both connect helpers; isConnected counts any non-null
	 * socket as connected, and closeConnection clears it.
	 */
	BluetoothSocket	_sock			= null;
	private String	_macAddress	= null;

	private OutputStream	_os	= null;
	private InputStream		_is	= null;

	/**
	 * Replaced by each connectBluetoothThreaded call, so the wasCancelled checks in
	 * connectBluetooth and retryConnect read the latch of the latest attempt.
	 */
	private ZoopCancellableMutex	_mutex;

	private ApplicationDisplayListener	_displayListener;

	/**
	 * Both streams come from the current _sock, so this must follow a connect that succeeded.
	 */
	public void openSocketInputOutputStreams() throws IOException {
		_os = _sock.getOutputStream();
		_is = _sock.getInputStream();
	}

	@Override
	public void openConnection(JSONObject params, ApplicationDisplayListener displayListener) throws Exception {
		_displayListener = displayListener;
		// Extras reduces the "uri" parameter to a MAC address; a missing key makes getString throw
		// before any connect is tried.
		connectBluetooth(Extras.getMACAddressFromURI(params.getString("uri")));
	}

	@Override
	public void write(byte[] data) throws IOException {
		_os.write(data);
	}

	@Override
	public void write(int data) throws IOException {
		_os.write(data);
	}

	public int read(byte[] data) throws IOException {
		return _is.read(data);
	}

	@Override
	public int read() throws IOException {
		return _is.read();
	}

	@Override
	public int available() throws IOException {
		return _is.available();
	}

	// Method that manages the creation of a connection between the app and a terminal. 
	// 'macAddress' holds the address of the terminal; when null, the last used address is taken. 
	// In case the connection fails, it retries on a separate thread with the stored
	// connection mechanism until one attempt works or the attempts run out. 
	public void connectBluetooth(String macAddress) throws IOException, IllegalArgumentException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, ZoopTerminalException {
		if (macAddress == null)
			macAddress = _macAddress;
		else
			_macAddress = macAddress;

		BluetoothAdapter bAdapter = BluetoothAdapter.getDefaultAdapter();

		// When Bluetooth is off, this throws a terminal exception before any connect thread
		// starts.
		if (false == bAdapter.isEnabled()) {
			throw new ZoopTerminalException(677001, 8781022, 0, APIParameters.getInstance().getStringParameter(9659479));
		}

		// note: the code in this method has a lot in common with what exists 
		//	in retryConnect
		try {
			// Defaults to -1 when no mode has worked yet; -1 goes straight to retryConnect, which
			// then starts at mode 0.
			final int cTmode = APIParameters.getInstance().getIntParameter("connectToCall", -1);

			if (-1 == cTmode) {
				ZLog.t(677389);

				// retryConnect returns true on success, returns false on cancellation and throws
				// once all its attempts fail, so a false here means the user cancelled.
				if (false == retryConnect(macAddress, cTmode)) {
					throw new ZoopTerminalException(677442, 8781001);
				}
				openSocketInputOutputStreams();
			}
			else {

				// A known mode gets one threaded attempt first; if it fails, retryConnect starts
				// from that same mode, so with mode 2 the retries try 2, 3, 0, 1.
				if (true == connectBluetoothThreaded(macAddress, cTmode)) {
					openSocketInputOutputStreams();
					if (null != _displayListener)
						_displayListener.showMessage(APIParameters.getInstance().getStringParameter(878202), TerminalMessageType.WAIT_BLUETOOTH_CONNECTED);

				}
				else {
					// A user cancel makes the attempt return false; it is reported with its own
					// code and no retries follow.
					if (_mutex.wasCancelled()) {
						throw new ZoopTerminalException(677442, 8781024);
					}
					ZLog.error(677387);
					if (true == retryConnect(macAddress, cTmode)) {
						if (null != _displayListener)
							_displayListener.showMessage(APIParameters.getInstance().getStringParameter(878202), TerminalMessageType.WAIT_BLUETOOTH_CONNECTED);
						openSocketInputOutputStreams();
					}
					else {
						throw new ZoopTerminalException(677441, 8781001);
					}
				}
			}
		} catch (ZoopTerminalException e) {
			throw e;
		} catch (Exception e) {
			ZLog.exception(677343, e);
			throw new ZoopTerminalException(677365, 8781001);
		}
	}

	/**
	 * Makes up to four more attempts and counts the earlier one as attempt 1, so messages show
	 * attempts 2 to 5 of 5. Each failed attempt advances cTmode, wrapping from 3 to 0, so the
	 * retries try every connect mode in turn.
	 */
	private boolean retryConnect(String macAddress, int cTmode) throws ZoopTerminalException {
		try {
			// Four passes, i = 0 to 3; starting from cTmode 3 the modes tried are 3, 0, 1, 2.
			for (int i = 0; i < 5 - 1; i++) {

				if (cTmode >= 4)
					cTmode = 0;
				else if (-1 == cTmode)
					cTmode = 0;

				String connectionAttemptCounterMessage = APIParameters.getInstance().getStringParameter(878463);
				// Fills the two placeholders, e.g. "2" and "5" on the first pass.
				connectionAttemptCounterMessage = connectionAttemptCounterMessage.replace("[ATTEMPT_NUMBER]", Integer.toString(i + 2)).replace("[TOTAL_NUMBER_OF_ATTEMPTS]", Integer.toString(5));

				Extras.showFullTerminalMessageInApplication(	_displayListener,
																											connectionAttemptCounterMessage,
																											TerminalMessageType.WAIT_BLUETOOTH_CONNECTING);

				boolean success = connectBluetoothThreaded(macAddress, cTmode);

				// cancel has been issued by the user
				if (_mutex.wasCancelled()) {
					if (true == success) {
						_sock.close();
						_sock = null;
					}
					return false;
				}

				if (true == success) {
					// The working mode is saved so the next connectBluetooth call tries it first.
					APIParameters.getInstance().putLongParameter("connectToCall", cTmode);
					ZLog.t(677385, cTmode);
					return true;
				}

				cTmode++;
			}

			ZLog.error(677386);
			// Reached only when all four attempts fail without a cancel.
			throw new ZoopTerminalException(677365, 8781001);

		} catch (ZoopTerminalException e) {
			throw e;
		}
		catch (Exception e) {
			ZLog.exception(677343, e);
			throw new ZoopTerminalException(677365, 8781001);
		}
	}

	// Runs the connect method selected by 'cTmode' on a separate thread and waits for it
	// up to the configured timeout
	public boolean connectBluetoothThreaded(final String macAddress, final int cTmode) {
		ZLog.t(677405, cTmode);
		// The caller sets mode, addr and latch before start, and reads result only after the latch
		// is released.
		class ConnectThread extends Thread {
			public int		mode		= -1;
			public boolean	result	= false;
			public String	addr		= null;
			public ZoopCancellableMutex	latch	= null;

			public ConnectThread() {
				super("BTC");
			}

			@Override
			public final void run() {
				try {
					// Mode 0 builds a socket from the remote device using the standard Serial Port
					// Profile UUID; mode 1 does the same, but only for a bonded device with the
					// same address; modes 2 and 3 hand off to the helpers; any other mode leaves
					// result false.
					if (mode == 0 && (false == latch.wasCancelled())) {
						BluetoothAdapter bAdapter = BluetoothAdapter.getDefaultAdapter();
						BluetoothDevice dev = bAdapter.getRemoteDevice(addr);
						_sock = dev.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
						_sock.connect();
						result = true;
					}
					else if (1 == mode && (false == latch.wasCancelled())) {
						result = false;
						BluetoothAdapter bAdapter = BluetoothAdapter.getDefaultAdapter();
						Set<BluetoothDevice> pairedDevices = bAdapter.getBondedDevices();
						if (pairedDevices.size() > 0) {
							// Look for the paired device with the requested address.
							for (BluetoothDevice device : pairedDevices) {
								String deviceHardwareAddress = device.getAddress();
								// Exact string match on the address; if no bonded device matches,
								// no socket is made and result stays false.
								if (deviceHardwareAddress.compareTo(addr) == 0) {
									_sock = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
									_sock.connect();
									result = true;
									break;
								}
							}
						}
					}
					else if (2 == mode && (false == latch.wasCancelled())) {
						result = connectWithSocket(addr);
					}
					else if (3 == mode && (false == latch.wasCancelled())) {
						result = connect3Implementation(addr);
					}

					// A cancel that arrives while connecting discards the socket even if the
					// connect succeeded.
					if (latch.wasCancelled()) {
						_sock.close();
						_sock = null;
						result = false;
					}
				}
				catch (Exception e) {
					ZLog.t(677400, mode);
					ZLog.exception(677400, e);
					result = false;
				}

				// A failed attempt closes its socket, and the latch is released whether or not the
				// connect threw, so the caller stops waiting at once.
				if (!result && null != _sock) {
					try {
						_sock.close();
					} catch (IOException e) {
						ZLog.exception(677400, e);
					}
				}
				latch.countDown();
			}
		}

		ConnectThread ct = new ConnectThread();
		ct.mode = cTmode;
		ct.addr = macAddress;

		// A fresh count-1 latch for each attempt; countDown at the end of run releases it, and a
		// cancel through _mutex can also end the wait.
		_mutex = new ZoopCancellableMutex(1);
		ct.latch = _mutex;

		ct.start();

		try {
			// The wait limit in seconds comes from the configuration parameters.
			final int timeoutFromManagerConfigFile = APIParameters.getInstance().getIntParameter(878179);

			// True means the latch was released; a cancel gives false whatever the thread's result
			// was.
			if (true == ct.latch.await(timeoutFromManagerConfigFile, TimeUnit.SECONDS)) {
				if (_mutex.wasCancelled())
					return false;
				ZLog.t(677421, Boolean.toString(ct.result), ct.mode);
				return ct.result;
			}
			else {
				ZLog.warning(677390, ct.mode);
				// On timeout the socket is closed, which ends a connect still under way, and the
				// thread is awaited so it cannot set _sock after this returns.
				try {
					if (null != _sock)
						_sock.close();
				} catch (IOException e) {
					ZLog.exception(677390, e);
				}
				ct.join();
				_sock = null;
				return false;
			}
		} catch (InterruptedException e) {
			ZLog.exception(677391, e);
			return false;
		}
	}

	private boolean connectWithSocket(String addr) throws IOException, IllegalArgumentException, NoSuchMethodException,	IllegalAccessException,
			InvocationTargetException, ZoopTerminalException {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(addr);

		try {
			// Below API 10 a fixed UUID is used; from API 15 the first UUID the device advertises
			// is used; for API 10 to 14, createRfcommSocket(int) is called by reflection on
			// channel 1.
			if (Build.VERSION.SDK_INT < 10) {
				ZLog.t(677393);
				_sock = device.createRfcommSocketToServiceRecord(UUID.fromString("04c6093b-0000-1000-8000-00805f9b34fb"));
			}
			else if (Build.VERSION.SDK_INT >= 15)
			{
				ZLog.t(677394);
				_sock = device.createRfcommSocketToServiceRecord(device.getUuids()[0].getUuid());
			}
			else {
				ZLog.t(677395);
				Method m = device.getClass().getMethod("createRfcommSocket", new Class[] { int.class });
				_sock = (BluetoothSocket) m.invoke(device, Integer.valueOf(1));
			}

			if (_sock == null)
				return false;

			try {
				// An active discovery scan slows Bluetooth connects, so any scan is stopped first.
				BluetoothAdapter.getDefaultAdapter().cancelDiscovery();

				_sock.connect();

				ZLog.t(677378);
				return true;
			} catch (Exception e1) {
				ZLog.exception(677345, e1);
				// Connect failures return false instead of throwing, so the thread records a plain
				// failed attempt.
				return false;
			}
		} catch (Exception e) {
			ZLog.exception(677341, e);
			return false;
		}
	}

	public boolean connect3Implementation(String addr) throws IOException, IllegalArgumentException, NoSuchMethodException, IllegalAccessException,
			InvocationTargetException, ZoopTerminalException {
		boolean result = false;
		BluetoothDevice dev = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(addr);

		try {
			// Always uses reflection on channel 1, whatever the API level; any failure is logged
			// and gives false.
			Method m = dev.getClass().getMethod("createRfcommSocket", new Class[] { int.class });

			_sock = (BluetoothSocket) m.invoke(dev, Integer.valueOf(1));
			_sock.connect();
			result = true;
		} catch (Exception e) {
			ZLog.exception(677047, e);
		}
		return result;
	}

	/**
	 * Only checks that a socket object exists, not that the link is still up.
	 */
	public synchronized boolean isConnected() {
		return (null != _sock);
	}

	@Override
	public void closeConnection() {
		// Streams are closed before the socket, and each failure is only logged so the remaining
		// closes still run.
		if (_sock != null) {
			if (_os != null) {
				try {
					_os.close();
				} catch (Exception e) {
					ZLog.exception(677362, e);
				}
				_os = null;
			}

			if (_is != null) {
				try {
					_is.close();
				} catch (Exception e) {
					ZLog.exception(677363, e);
				}
				_is = null;
			}

			if (_sock != null) {
				try {
					_sock.close();
				} catch (Exception e) {
					ZLog.exception(677364, e);
				}
			}

			_sock = null;
		}
	}
}
