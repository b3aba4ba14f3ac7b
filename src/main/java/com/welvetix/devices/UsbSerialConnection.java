/*
 * Drives a USB serial terminal: openConnection claims interface 1, picks its bulk endpoints, sends
 * a line-coding request for 19200 baud with 8 data bits, and starts a reader thread. That thread
 * runs readLoop, which copies each bulk-in transfer into the ring buffer _rb under _lock and
 * advances _writeIdx. read and available consume from _readIdx. writeBytes sends outgoing data in
 * chunks of up to 4096 bytes. closeConnection stops the reader and then closes the device
 * connection.
 */
package com.welvetix.devices;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.welvetix.api.terminal.ApplicationDisplayListener;
import com.welvetix.api.terminal.ZoopTerminalException;
import com.welvetix.commons.Extras;
import com.welvetix.commons.ZLog;
import com.welvetix.internal.usb.errors.UsbErrors;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.json.JSONObject;

public final class UsbSerialConnection implements DeviceConnection {
	private Context							_ctx						= null;
	
	private UsbDeviceConnection	_connection			= null;
	private UsbInterface				_controlIntf		= null;
	private UsbDevice						_usbDev					= null;
	private UsbInterface				_dataIntf				= null;

	private UsbEndpoint					_readEndpoint		= null;
	private UsbEndpoint					_writeEndpoint	= null;

	private UsbManager					_usbMgr					= null;

	/**
	 * Line settings, fixed in openConnection.
	 */
	private int									_dataBits				= 0;
	private int									_stopBits				= 0;
	private int									_baudRate				= 0;

	private byte[]							_writeBuf;

	/**
	 * Set to true by the reader thread itself and cleared by stopReading; readLoop runs while it
	 * stays true.
	 */
	boolean											_shouldReader		= false;
	/**
	 * _writeIdx is the next slot readLoop fills; _readIdx stays -1 until the first data arrives
	 * and then marks the next byte to consume.
	 */
	private int									_writeIdx				= 0;
	private int									_readIdx				= -1;

	private Object							_lock						= new Object();
	private Object							_writeLock			= new Object();
	/**
	 * A 4096-byte ring buffer shared by the reader thread and read.
	 */
	private byte[]							_rb;

	private Thread							_t							= null;

	public UsbSerialConnection(Context ctx) {
		_ctx = ctx;
		_rb = new byte[2048*2];
	}

	@Override
	public final void openConnection(JSONObject params, ApplicationDisplayListener displayListener) throws Exception {
		// Every failure here is logged and thrown on; only when no terminal is attached does the
		// open return normally, with fields left null.
		try {
			UsbManager usbmgr = (UsbManager) _ctx.getSystemService(Context.USB_SERVICE);
			UsbDevice zoopTerminal = Extras.getZoopUSBTerminals(_ctx, usbmgr, params);

			if (null != zoopTerminal) {
				try {
					if (!usbmgr.hasPermission(zoopTerminal))
						throw new ZoopTerminalException(8781033, UsbErrors.PERMISSION_DENIED);

					_usbDev = zoopTerminal;

					_controlIntf = _usbDev.getInterface(0);
					UsbEndpoint ep = _controlIntf.getEndpoint(0);

					_usbMgr = (UsbManager) _ctx.getSystemService(Context.USB_SERVICE);
					_connection = _usbMgr.openDevice(_usbDev);

					_writeBuf = new byte[4096];

					_dataIntf = _usbDev.getInterface(1);
					
					// Claimed with force set to true, so any kernel driver holding the interface
					// is detached.
					if (!_connection.claimInterface(_dataIntf, true)) {
						throw new IOException("Could not claim data interface.");
					}

					// The last bulk IN endpoint found becomes the read endpoint, and the last bulk
					// endpoint in the other direction becomes the write endpoint.
					for (int i = 0; i < _dataIntf.getEndpointCount(); i++) {
						if (_dataIntf.getEndpoint(i).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
							if (_dataIntf.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_IN) {
								_readEndpoint = _dataIntf.getEndpoint(i);
							}
							else {
								_writeEndpoint = _dataIntf.getEndpoint(i);
							}
						}
					}

					_baudRate = 19200;
					_dataBits = 8;
					_stopBits = 1;
					int baud = _baudRate;
					int dataBits = _dataBits;
					int stopBits = _stopBits;

					int stopBitsCode = 0;
					switch (stopBits) {
					case 1:
						stopBitsCode = 1;
						break;
					case 2:
						stopBitsCode = 3;
						break;
					case 3:
						stopBitsCode = 2;
						break;
					default:
						throw new IllegalArgumentException("Bad value for stopBits: " + stopBits);
					}

					byte parity = 0; 
					// The baud rate is stored little-endian, so 19200 (0x4B00) is sent as 0x00,
					// 0x4B, 0x00, 0x00.
					byte[] msg = {
							(byte) baud, (byte) (baud >> 8), (byte) (baud >> 16), (byte) (baud >> 24), (byte) stopBitsCode,parity, (byte) dataBits, };

					// CDC SET_LINE_CODING request: baud rate, stop bits, parity and data bits
					_connection.controlTransfer(34, 32, 0, 0, msg, msg.length, 5000);

					// The reader is started only once; opening again while _t is set keeps the
					// running thread.
					if (_t == null && !_shouldReader) {
						_t = new Thread() {
							@Override
							public void run() {
								_shouldReader = true;
								readLoop();
							}
						};

						if (!_t.isAlive()) {
							_t.start();
						}
					}
				} catch (Exception e) {
					ZLog.exception(677593, e);
					throw e;
				}
			}
		} catch (Exception e) {
			ZLog.exception(677596, e);
			throw e;
		}
	}

	@Override
	public final void closeConnection() {
		stopReading(); 
		if (_connection != null)
			_connection.close();
	}

	private int writeBytes(byte[] cmd) throws IOException {
		// Advances by the count bulkTransfer reports; for a 5000-byte command, 4096 bytes go from
		// cmd itself, then the other 904 are copied into _writeBuf; each transfer has a 400 ms
		// limit, and a result of zero or less throws.
		int inc = 0;
		int i;
		for (i = 0; i < cmd.length; i += inc) {
			inc = 0;
			int len;
			synchronized (_writeLock) {
				len = Math.min(cmd.length - i, _writeBuf.length);
				byte[] send;
				if (i == 0) {
					send = cmd;
				}
				else {
					System.arraycopy(cmd, i, _writeBuf, 0, len);
					send = _writeBuf;
				}
				inc = _connection.bulkTransfer(_writeEndpoint, send, len, 400);
			}

			if (inc <= 0) {
				throw new IOException("Error writing " + len + " bytes" + " at offset " + i + " length=" + cmd.length);
			}
		}
		
		return i; 
	}

	private int readBytes(byte[] data) {
		// -1 means nothing has been received yet and -2 means all received bytes have been
		// consumed; read turns both into an IOException.
		if (_readIdx == -1) {
			return -1;
		}

		if (_readIdx == _writeIdx)
			return -2;

		// Both branches consume exactly one byte, zero its slot and return 1.
		if (_readIdx + 1 < _rb.length) {
			synchronized (_lock) {
				if (_writeIdx - _readIdx == 1) {
					System.arraycopy(_rb, _readIdx, data, 0, _writeIdx - _readIdx);

					for (int i = _readIdx; i < _readIdx + (_writeIdx - _readIdx); i++)
						_rb[i] = 0x00;

					int ret = _writeIdx - _readIdx;

					_readIdx += _writeIdx - _readIdx;

					return ret;
				}
				else {
					System.arraycopy(_rb, _readIdx, data, 0, 1);

					for (int i = _readIdx; i < _readIdx + 1; i++)
						_rb[i] = 0x00;

					_readIdx += 1;
				}
			}

			return 1;
		}
		else {
			// Reached when _readIdx is the last slot: with 4096 slots and _readIdx 4095, endLen is
			// 1, preendLen is 0, and _readIdx wraps to 0.
			int endLen = _rb.length - _readIdx;
			int preendLen = 1 - endLen;

			synchronized (_lock) {
				System.arraycopy(_rb, _readIdx, data, 0, endLen);

				for (int i = _readIdx; i < _readIdx + endLen; i++)
					_rb[i] = 0x00;

				System.arraycopy(_rb, 0, data, endLen, preendLen);

				for (int i = 0; i < preendLen; i++)
					_rb[i] = 0x00;

				_readIdx = preendLen;
			}

			return 1;
		}
	}

	public final void readLoop() {
		while (_shouldReader) {
			final int LEN = 1024;

			byte[] buf = new byte[2048 * 2];
			// Asks for up to 1024 bytes with a 200 ms limit; on a timeout rlen is zero or less and
			// the loop polls again.
			int rlen = _connection.bulkTransfer(_readEndpoint, buf, LEN, 200);

			if (rlen > 0) {
				synchronized (_lock) {
					// Wrap example: with _writeIdx 4000 and rlen 200, 96 bytes fill the end, 104
					// go to the start, and _writeIdx becomes 104.
					if (_writeIdx + rlen < _rb.length) {
						System.arraycopy(buf, 0, _rb, _writeIdx, rlen);
						_writeIdx += rlen;
					}
					else {
						int endLen = _rb.length - _writeIdx;
						System.arraycopy(buf, 0, _rb, _writeIdx, endLen);
						System.arraycopy(buf, endLen, _rb, 0, rlen - endLen);
						_writeIdx = rlen - endLen;
					}

				}

				// The first data to arrive makes read and available start returning bytes.
				if (_readIdx == -1) {
					_readIdx = 0;
				}

				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// Clearing _t in stopReading also ends the loop.
			if (_t == null) {
				break;
			}
		}
	}

	private int stopReading() {
		if (_t != null) {
			// Clears the flag, waits 15 ms, then interrupts the thread and drops the reference;
			// returns -1 when no reader is running.
			_shouldReader = false;

			try {
				Thread.sleep(15);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			_t.interrupt();
			_t = null;
		}
		else {
			return -1;
		}
		return 0;
	}

	@Override
	public final void write(int data) throws IOException {
		writeBytes(new byte[] { (byte) data });
	}

	@Override
	public final int read() throws IOException {
		int result = 0;
		byte[] rbuf = new byte[1];

		int rr = readBytes(rbuf);
		if (rr == 1) {
			ByteBuffer b = ByteBuffer.wrap(rbuf);

			// The byte is returned unsigned, 0 to 255, so 0xFF is not taken for end of stream.
			result = b.get(0) & 0xFF;
		}
		else {
			throw new IOException();
		}

		return result;
	}

	@Override
	public final int available() throws IOException {
		int res = 0;

		if (_readIdx == -1) {
			return 0;
		}

		if (_readIdx == _writeIdx)
			return 0;

		// Unread bytes run from _readIdx to _writeIdx, across the end of _rb once the writer wrapped.
		if (_readIdx + 1 < _rb.length) {
			// Wrap-aware count: with _writeIdx 10 and _readIdx 4090, (10 - 4090 + 4096) % 4096
			// gives 16.
			res = (_writeIdx - _readIdx + _rb.length) % _rb.length;
		}
		else {
			res = _writeIdx + 1;
		}

		return res;
	}

	@Override
	public final void write(byte[] data) throws IOException {
		writeBytes(data);
	}
}
