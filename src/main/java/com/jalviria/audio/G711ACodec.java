/*
 * Converts between 16-bit linear samples and one-byte A-law codes through two lookup tables built
 * once in the static block; encode looks up the top 12 bits of each sample in table12to8, and
 * decode looks up each byte in table8to16.
 */
package com.jalviria.audio;

public class G711ACodec{

	private static byte[] table12to8 = new byte[4096];

	private static short[] table8to16 = new short[256];

	static{
		int levelOfRanges = 16;
		
		for(int j = 0; j < 16; j++){
				int i = j ^ 0x55;
				table12to8[j] = (byte)i;
				// The top of the table mirrors the bottom: index 4095 - j holds the same code with
				// bit 7 set, which is where negative samples land.
				table12to8[4095 - j] = (byte)(i + 128);
		} 
	

		
		
		for (int rangei = 1; rangei <= 64; rangei = rangei << 1){

			int levelOfRangeIndex = rangei << 4;
			
			for(int s = 0 ;s < 16 ; s++){
			
				// Addition binds tighter than ^, so this is (s + levelOfRanges) ^ 0x55; each
				// doubling range holds 16 steps of rangei entries, covering indexes 16 to 2047.
				int i = s + levelOfRanges ^ 0x55;
				byte b1 = (byte)i;
				byte b2 = (byte)(i + 128);
				
				// each of the 16 steps covers rangei consecutive entries
				int stepsInEachRange = levelOfRangeIndex + rangei ;
				
				while(levelOfRangeIndex < stepsInEachRange){
					table12to8[ levelOfRangeIndex ] = b1;
					table12to8[4095 - levelOfRangeIndex] = b2;
				
					levelOfRangeIndex++;	
				}
				
				levelOfRangeIndex = stepsInEachRange;
			
			}
			
			levelOfRanges += 16;

		}
		
		
		//table8to16
		for(int i= 0 ; i< 16 ; i++){
			int t= i << 4;	
			
			table8to16[ i ^ 0x55] = (short)(t);
			table8to16[ (i+128) ^ 0x55] = (short)(65536 - t);
		}
		
		for (int ANum = 1; ANum <= 7; ANum++){

			int AIndex= ANum << 4;
			
			for(int t= 16; t < 32; t++){
			
				int i= t << (ANum + 3);

				
				table8to16[ AIndex ^ 0x55] = (short)(i);
				table8to16[ (AIndex + 128) ^ 0x55] = (short)(65536 - i);		
				AIndex ++;
			}
		}


		
	}
	
	public int decode(short[] lin, byte[] alaw, int size, int offset) {


		for (int i = 0; i < size; i++){
			lin[i] = table8to16[alaw[offset] & 0xff];
			offset ++;
		}

		return size;
	}

	public int encode(short[] lin, int size, byte[] alaw, int offset) {


		for (int i = 0; i < size; i++){
			// Example: 300 >> 4 is 18, step 2 of the first range, and that code decodes back to 18
			// << 4 = 288.
			alaw[offset] = table12to8[(lin[i] & 0xffff) >> 4];

			offset ++;
		}
 
		return size;
	}


	public int getSampleCount(int size) {
		return size;
	}





}
