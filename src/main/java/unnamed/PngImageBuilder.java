/*
 * Recolours an indexed PNG in memory: readFrom keeps the whole file as pngData and reads the
 * palette length, and buildImage replaces each palette entry matching a ColorPair's start colour
 * with its end colour. The chunk checksum is then recomputed with a lazily built CRC-32 table, the
 * bytes are decoded into an Image, and the original palette is copied back so later builds start
 * from the loaded colours. The fixed offsets fit a PNG whose palette chunk directly follows the
 * 8-byte signature and 25-byte header chunk.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;

public final class PngImageBuilder implements StreamSerializable {
   /**
    * Offset of the palette chunk's length field; the chunk type follows at 37 and the RGB data at
    * 41.
    */
   private final byte paletteLengthOffset = 33;
   private final byte paletteDataOffset = 41;
   private byte[] pngData;
   private int paletteLength;
   /**
    * Number of three-byte RGB entries in the palette.
    */
   private int paletteSize;
   private long[] crcTable;

   public PngImageBuilder(String path) {
      // The constructor passes this object to MidletBase.loadResource along with the path.
      MidletBase.loadResource(path, this);
   }

   // CRC-32 lookup table
   private final void initCrcTable() {
      this.crcTable = new long[256];

      for(int n = 0; n < this.crcTable.length; ++n) {
         long c = n;

         for(int k = 0; k < 8; ++k) {
            if ((c & 1L) == 1L) {
               // Each entry is the byte's remainder after eight shift-and-xor steps, the reflected
               // form used by table-driven CRC-32.
               c = 3988292384L ^ c >> 1;
            } else {
               c >>= 1;
            }
         }

         this.crcTable[n] = c;
      }

   }

   // swaps palette colours, rebuilds the PLTE checksum and restores the original palette afterwards
   public final Image buildImage(ColorPair[] colors) {
      if (this.crcTable == null) {
         this.initCrcTable();
      }

      byte[] palette = new byte[this.paletteLength];
      // Saved so the loaded colours can be restored after the image is decoded.
      System.arraycopy(this.pngData, this.paletteDataOffset, palette, 0, palette.length);

      // Pairs are applied in order, so a later pair can match an entry an earlier pair has just
      // recoloured.
      for(int i = 0; i < colors.length; ++i) {
         int offset;
         if ((offset = this.findColor(colors[i])) != -1) {
            this.pngData[offset] = colors[i].endRed;
            this.pngData[offset + 1] = colors[i].endGreen;
            this.pngData[offset + 2] = colors[i].endBlue;
         }
      }

      // As PNG requires, the checksum covers the four chunk-type bytes plus the palette data.
      byte[] crc = this.toBytes(this.crc32(this.pngData, 37, this.paletteLength + 4));

      int k;
      for(k = 0; k < 4; ++k) {
         // toBytes gives eight big-endian bytes and the CRC fits in the low 32 bits, so bytes 4 to
         // 7 are written where the chunk checksum follows the palette data.
         this.pngData[this.paletteDataOffset + this.paletteLength + k] = crc[4 + k];
      }

      Image image = Image.createImage(this.pngData, 0, this.pngData.length);
      // Only the palette is restored; the checksum stays modified, but every build rewrites it.
      System.arraycopy(palette, 0, this.pngData, this.paletteDataOffset, palette.length);
      return image;
   }

   private final int findColor(ColorPair pair) {
      for(int i = 0; i < this.paletteSize; ++i) {
         int offset = this.paletteDataOffset + i * 3;
         // Returns the byte offset of the first matching entry, so with duplicate colours only the
         // first is recoloured; entry 2 is at 41 + 6 = 47.
         if (this.pngData[offset] == pair.startRed && this.pngData[offset + 1] == pair.startGreen && this.pngData[offset + 2] == pair.startBlue) {
            return offset;
         }
      }

      return -1;
   }

   public final void writeTo(DataOutputStream out) {
   }

   public final void readFrom(DataInputStream in) {
      ByteBuffer buffer = new ByteBuffer();
      buffer.readFully(in);
      this.pngData = buffer.getData();
      this.paletteLength = this.readInts(this.pngData, this.paletteLengthOffset, 4)[0];
      this.paletteSize = this.paletteLength / 3;
   }

   private final int[] readInts(byte[] data, int offset, int length) {
      if ((length & 2) != 0) {
         throw new IllegalArgumentException();
      } else {
         int[] values = new int[length >> 2];
         int count = 0;

         for(int i = offset; i < offset + length; i += 4) {
            // Assembles big-endian 32-bit values; masking the lower bytes with 255 stops sign
            // extension from spreading their high bits.
            values[count++] = data[i] << 24 | (data[i + 1] & 255) << 16 | (data[i + 2] & 255) << 8 | data[i + 3] & 255;
         }

         return values;
      }
   }

   private final long crc32(byte[] data, int offset, int length) {
      // Starts from all ones and inverts the result at the end, as CRC-32 does.
      long crc = 4294967295L;

      for(int i = 0; i < length; ++i) {
         crc = this.crcTable[(int)((crc ^ data[offset + i]) & 255L)] ^ crc >> 8;
      }

      return crc ^ 4294967295L;
   }

   private final byte[] toBytes(long value) {
      byte[] bytes;
      (bytes = new byte[8])[0] = (byte)(value >> 56);
      bytes[1] = (byte)((value & 71776119061217280L) >> 48);
      bytes[2] = (byte)((value & 280375465082880L) >> 40);
      bytes[3] = (byte)((value & 1095216660480L) >> 32);
      bytes[4] = (byte)((value & 4278190080L) >> 24);
      bytes[5] = (byte)((value & 16711680L) >> 16);
      bytes[6] = (byte)((value & 65280L) >> 8);
      bytes[7] = (byte)(value & 255L);
      return bytes;
   }
}
