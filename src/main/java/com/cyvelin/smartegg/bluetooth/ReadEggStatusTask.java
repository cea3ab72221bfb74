/*
 * Sends a fixed sequence of BLE reads and single-byte writes, for at most three passes, until
 * BlueToothConfig.Serial_Number is filled in.
 */
package com.cyvelin.smartegg.bluetooth;

import android.text.TextUtils;

public class ReadEggStatusTask implements Runnable {

	@Override
	public void run() {

		// Query up to three times while the serial number is still unknown
		int i = 3;

		while (i-- > 0) {
			// Checked at the start of each pass, so a serial set during one pass stops the next
			// pass before any write.
			if (TextUtils.isEmpty(BlueToothConfig.Serial_Number) == false) {
				return;
			}

			try {

				// 读信
				BluetoothUtils.getInstance().read_rssi();
				byte[] gettemp = new byte[1];
				gettemp[0] = 1;
				// Each pause can throw InterruptedException, which ends the task through the catch
				// below. The write after read_elector has no pause before it.
				Thread.sleep(100);
				byte[] hands = { 38 };
				BluetoothUtils.getInstance().write_ch4(hands, 9);

				Thread.sleep(300);
				byte[] command36 = {36};
				BluetoothUtils.getInstance().write_ch4(command36, 9);

				Thread.sleep(300);
				byte[] gets = { 7 };
				BluetoothUtils.getInstance().write_ch4(gets, 101);

				Thread.sleep(300);
				BluetoothUtils.getInstance().read_elector();

				byte[] setInit = { 8 };
				BluetoothUtils.getInstance().write_ch4(setInit, 8);

				Thread.sleep(300);
				byte[] inSightToMove = { 1 };
				BluetoothUtils.getInstance().write_ch4(inSightToMove, 1);

				Thread.sleep(300);
				byte[] goRound = { 43 };
				BluetoothUtils.getInstance().write_ch4(goRound, 43);

				Thread.sleep(300);
				BluetoothUtils.getInstance().getTemperatureForbase();

			} catch (Exception ex) {
				return;
			}
		}
	}
}
