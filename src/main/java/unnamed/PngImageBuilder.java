package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;

public final class PngImageBuilder implements StreamSerializable {
   private final byte paletteLengthOffset = 33;
   private final byte paletteDataOffset = 41;
   private byte[] pngData;
   private int paletteLength;
   private int paletteSize;
   private long[] crcTable;

   public PngImageBuilder(String var1) {
      MidletBase.loadResource(var1, this);
   }

   // CRC-32 lookup table
   private final void initCrcTable() {
      this.crcTable = new long[256];

      for(int var1 = 0; var1 < this.crcTable.length; ++var1) {
         long var2 = (long)var1;

         for(int var4 = 0; var4 < 8; ++var4) {
            if ((var2 & 1L) == 1L) {
               var2 = 3988292384L ^ var2 >> 1;
            } else {
               var2 >>= 1;
            }
         }

         this.crcTable[var1] = var2;
      }

   }

   // swaps palette colours, rebuilds the PLTE checksum and restores the original palette afterwards
   public final Image buildImage(ColorPair[] var1) {
      if (this.crcTable == null) {
         this.initCrcTable();
      }

      byte[] var2 = new byte[this.paletteLength];
      System.arraycopy(this.pngData, 41, var2, 0, var2.length);

      for(int var3 = 0; var3 < var1.length; ++var3) {
         int var4;
         if ((var4 = this.findColor(var1[var3])) != -1) {
            this.pngData[var4] = var1[var3].endRed;
            this.pngData[var4 + 1] = var1[var3].endGreen;
            this.pngData[var4 + 2] = var1[var3].endBlue;
         }
      }

      byte[] var5 = this.toBytes(this.crc32(this.pngData, 37, this.paletteLength + 4));

      int var6;
      for(var6 = 0; var6 < 4; ++var6) {
         this.pngData[41 + this.paletteLength + var6] = var5[4 + var6];
      }

      Image var7 = Image.createImage(this.pngData, 0, this.pngData.length);
      System.arraycopy(var2, 0, this.pngData, 41, var2.length);
      return var7;
   }

   private final int findColor(ColorPair var1) {
      for(int var2 = 0; var2 < this.paletteSize; ++var2) {
         int var3 = 41 + var2 * 3;
         if (this.pngData[var3] == var1.startRed && this.pngData[var3 + 1] == var1.startGreen && this.pngData[var3 + 2] == var1.startBlue) {
            return var3;
         }
      }

      return -1;
   }

   public final void writeTo(DataOutputStream var1) {
   }

   public final void readFrom(DataInputStream var1) {
      ByteBuffer var2 = new ByteBuffer();
      var2.readFully(var1);
      this.pngData = var2.getData();
      this.paletteLength = this.readInts(this.pngData, 33, 4)[0];
      this.paletteSize = this.paletteLength / 3;
   }

   private final int[] readInts(byte[] var1, int var2, int var3) {
      if ((var3 & 2) != 0) {
         throw new IllegalArgumentException();
      } else {
         int[] var4 = new int[var3 >> 2];
         int var5 = 0;

         for(int var6 = var2; var6 < var2 + var3; var6 += 4) {
            var4[var5++] = var1[var6] << 24 | (var1[var6 + 1] & 255) << 16 | (var1[var6 + 2] & 255) << 8 | var1[var6 + 3] & 255;
         }

         return var4;
      }
   }

   private final long crc32(byte[] var1, int var2, int var3) {
      long var4 = 4294967295L;

      for(int var6 = 0; var6 < var3; ++var6) {
         var4 = this.crcTable[(int)((var4 ^ (long)var1[var2 + var6]) & 255L)] ^ var4 >> 8;
      }

      return var4 ^ 4294967295L;
   }

   private final byte[] toBytes(long var1) {
      byte[] var3;
      (var3 = new byte[8])[0] = (byte)((int)(var1 >> 56));
      var3[1] = (byte)((int)((var1 & 71776119061217280L) >> 48));
      var3[2] = (byte)((int)((var1 & 280375465082880L) >> 40));
      var3[3] = (byte)((int)((var1 & 1095216660480L) >> 32));
      var3[4] = (byte)((int)((var1 & 4278190080L) >> 24));
      var3[5] = (byte)((int)((var1 & 16711680L) >> 16));
      var3[6] = (byte)((int)((var1 & 65280L) >> 8));
      var3[7] = (byte)((int)(var1 & 255L));
      return var3;
   }
}
