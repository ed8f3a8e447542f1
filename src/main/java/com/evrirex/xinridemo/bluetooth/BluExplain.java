/*
 * Decodes a frame of ints from the bluetooth device into 24 display strings and builds a 14-byte
 * command frame. setdata keeps the frame it receives. writ copies bytes 4–6 of that kept frame as
 * the start code, so call setdata first; otherwise those bytes are zero.
 */
package com.evrirex.xinridemo.bluetooth;

public class BluExplain {
	String blu_start_code;// 启动码
	String blu_authorization_code;// 授权码
	String blu_velocity;// 速度值
	String blu_xh;
	String blu_voltage;// 电压
	String blu_electric;// 电流
	String blu_shake;// 减震阻尼级数 高2位
	String blu_lock;// 电锁
	String blu_box;
	String blu_trumpet;// 电喇叭
	String blu_boot;// 启/停机
	String blu_ACC;// ACC
	String blu_fault;// 故障
	String blu_fault_8;
	String blu_fault_7;
	String blu_fault_6;
	String blu_fault_5;
	String blu_fault_4;
	String blu_fault_3;
	String blu_fault_2;
	String blu_fault_1;
	int data_int[] = new int[18];
	byte data[] = new byte[14]; 

	public String[] setdata(int[] _data_int) {
		String[] _data_string = new String[24];
		data_int = _data_int;
		// Each byte becomes two hex digits, so 0x0A, 0x1B, 0x2C gives "0a1b2c".
		blu_start_code = setHex(_data_int[4]) + setHex(_data_int[5]) + setHex(_data_int[6]);
		_data_string[0] = blu_start_code;
		// Byte 14 gives only its low five bits here. For 37, 1, 2 this is 37%32=5, then
		// 5*65536+1*256+2=327938.
		blu_authorization_code = (_data_int[14] % 32 * 65536 + _data_int[15] * 256 + _data_int[16]) + "";
		_data_string[1] = blu_authorization_code;
		blu_velocity = _data_int[8] + "";
		_data_string[2] = blu_velocity;
		blu_xh = _data_int[9] + "";
		_data_string[3] = blu_xh;
		blu_voltage = _data_int[10] + "";
		_data_string[4] = blu_voltage;
		blu_electric = _data_int[11] + "";
		_data_string[5] = blu_electric;
		// Byte 12 splits into two top bits (0–3) followed by six single flags. Each `%2^k/2^(k-1)`
		// step picks out one bit.
		blu_shake = (_data_int[12] / 64) + "";
		_data_string[6] = blu_shake;
		blu_lock = _data_int[12] % 64 / 32 + "";
		_data_string[7] = blu_lock;
		blu_box = _data_int[12] % 32 / 16 + "";
		_data_string[8] = blu_box;
		blu_trumpet = _data_int[12] % 16 / 8 + "";
		_data_string[9] = blu_trumpet;
		blu_boot = _data_int[12] % 8 / 4 + "";
		_data_string[10] = blu_boot;
		blu_ACC = _data_int[12] % 4 / 2 + "";
		_data_string[11] = blu_ACC;
		blu_fault = _data_int[12] % 2 + "";
		_data_string[12] = blu_fault;
		// Byte 13 gives eight single-bit flags, with bit 7 first.
		blu_fault_8 = _data_int[13] / 128 + "";
		_data_string[13] = blu_fault_8;
		blu_fault_7 = _data_int[13] % 128 / 64 + "";
		_data_string[14] = blu_fault_7;
		blu_fault_6 = _data_int[13] % 64 / 32 + "";
		_data_string[15] = blu_fault_6;
		blu_fault_5 = _data_int[13] % 32 / 16 + "";
		_data_string[16] = blu_fault_5;
		blu_fault_4 = _data_int[13] % 16 / 8 + "";
		_data_string[17] = blu_fault_4;
		blu_fault_3 = _data_int[13] % 8 / 4 + "";
		_data_string[18] = blu_fault_3;
		blu_fault_2 = _data_int[13] % 4 / 2 + "";
		_data_string[19] = blu_fault_2;
		blu_fault_1 = _data_int[13] % 2 + "";
		_data_string[20] = blu_fault_1;
		// These are the three bits of byte 14 that the authorization code skips. For 229, this
		// gives (229/32)%4=3, (229/64)%2=1 and 229/128=1.
		int i = _data_int[14];
		_data_string[21] = (i / 32) % 4 + "";
		_data_string[22] = (i / 64) % 2 + "";
		_data_string[23] = i / 128 + "";
		return _data_string;
	}

	/**
	 * Pads to two lowercase hex digits. Values above 255, or negative ones, give longer strings.
	 */
	public String setHex(int i) {
		String ii = "";
		if (Integer.toHexString(i).length() == 1) {
			ii = "0" + Integer.toHexString(i);
		} else {
			ii = Integer.toHexString(i);
		}
		return ii;
	}

	/**
	 * Fills the shared data array on each call, so an array returned earlier also changes when
	 * writ is called again.
	 */
	public byte[] writ(int[] i, int wheel, int vase, int angle) {
		// 帧头
		data[0] = (byte) 0xff;
		data[1] = (byte) 0x55;
		data[2] = (byte) 0xaa;
		data[3] = (byte) 0xfa;
		// 启动码
		data[4] = (byte) data_int[4];
		data[5] = (byte) data_int[5];
		data[6] = (byte) data_int[6];
		data[7] = (byte) 0x02;
		data[8] = (byte) i[0];
		data[9] = (byte) i[1];
		data[10] = (byte) wheel;
		data[11] = (byte) vase;
		data[12] = (byte) angle;
		data[13] = (byte) 0x00;
		return data;
	}
}
