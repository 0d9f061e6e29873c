package de.dalsavik.jtrak.com.onewire;

import com.sun.jna.Library;
import com.sun.jna.ptr.ByteByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

/**
 * JNA binding for the CP210xManufacturing library, which OneWireConnection loads by that name. JNA
 * looks each method up by its exact name among the library's exports, so renaming a method makes
 * it fail at its first call. Integer results carry the CP210x_STATUS codes of the C signatures
 * noted above the methods.
 */
public interface CP210xRuntime extends Library {
	// CP210x_STATUS WINAPI CP210x_GetNumDevices (WORD *lpulNumDevices);
	int CP210x_GetNumDevices(IntByReference numDevice);

	// CP210x_STATUS WINAPI CP210x_Open (WORD ulDeviceNum, HANDLE* CP210x_Handle);
	int CP210x_Open(int numDevice, PointerByReference handle);

	PointerByReference CP210x_Open();

	// CP210x_STATUS WINAPI CP210x_GetProductString (WORD ulDeviceNum, void
	// *lpProduct, BYTE* lpnLength, BOOL bConvertToASCII);
	String CP210x_GetProductString();

	// *CP210x_GetDeviceProductString( HANDLE CP210xHandle , char
	// *devProductString,ByteByReference pnLength, boolean bConvertToAscii);
	String CP210x_GetDeviceProductString(PointerByReference CP210xHandle, String devProductString, ByteByReference pnLength, boolean bConvertToAscii);

	// GetDeviceSerialNumber(HANDLE CP210xHandle, char *devSerialNumber, INT*
	// pnLength, orientationFlagType orientation = ONE_WORD_SWAP);
	int CP210x_GetDeviceSerialNumber(PointerByReference CP210xHandle, int devSerialNumber, int pnLength, boolean orientation);

	// CP210x_STATUS WINAPI CP210x_GetDevicePid ( HANDLE CP210x_Handle, WORD*
	// pwPid );
	int CP210x_GetDevicePid(PointerByReference CP210x_Handle, IntByReference rpwPid);

	// CP210x_STATUS WINAPI CP210x_GetPartNumber ( HANDLE CP210x_Handle, BYTE*
	// lpbPartNum );
	int CP210x_GetPartNumber(PointerByReference CP210x_Handle, IntByReference rpwPid);

	// CP210x_STATUS WINAPI CP210x_SetPid ( HANDLE CP210x_Handle, WORD wPid );
	int CP210x_SetPid(PointerByReference CP210x_Handle, short wPid);

	int CP210xRT_WriteLatch(PointerByReference ins, byte ismash, byte ival);

	int CP210xRT_ReadLatch(PointerByReference ins, int handle);
}
