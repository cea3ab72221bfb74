/*
 * Computes a 16-bit CRC with polynomial 0x1021 from a zero start, shifting each data byte in MSB
 * first one bit at a time. Two zero bytes are then pushed through to flush the register, and the
 * result is returned as an int from 0 to 65535.
 */
package com.cyvelin.smartegg.bluetooth;

public class Bim_crc16 {

  public static int bim_crc_16_beachWithCrc(byte[] data) {
    char crc = 0;
    for (int i = 0; i < data.length; i++) {
      crc = Bim_crc16_Beach(crc, data[i]);
    }

    byte ori = 0x00;
    crc = Bim_crc16_Beach(crc, ori);
    crc = Bim_crc16_Beach(crc, ori);
    return crc;
  }

  static private char Bim_crc16_Beach(char crc, byte ch) {
    int i;

    for (i = 0; i < 8; i++) {
      int xor = crc & 0x8000;
      xor = (xor > 0 ? 1 : 0);
      crc <<= 1;
      if ((ch & 0x80) > 0) // MSB first
      {
        crc |= 0x0001;
      }
      if (xor > 0) {
        crc ^= 0x1021;
      }
      ch <<= 1;
    }
    return crc;
  }
}
