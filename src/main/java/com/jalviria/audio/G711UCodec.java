/*
 * Uses the same mirrored-table scheme with codes XORed with 0x7f: encode looks up each sample's
 * arithmetic-shifted 13-bit value in table13to8, and decode looks up each byte in table8to16.
 */
package com.jalviria.audio;

public class G711UCodec{

	
	private static byte[] table13to8 = new byte[8192];

	private static short[] table8to16 = new short[256];

	static{
		int levelOfRanges = 0;
		
		for (int rangei = 1; rangei <= 128; rangei = rangei << 1){

			// Ranges start at 0, 16, 48, 112 and so on, each 16 * rangei entries wide, ending at
			// index 4079; entries counted down from 8191 get the same codes with bit 7 set.
			int levelOfRangeIndex = (rangei << 4) - 16;
			
			for(int s = 0 ;s < 16 ; s++){
			
				int i = s + levelOfRanges ^ 0x7f;
				byte b1 = (byte)i;
				byte b2 = (byte)(i + 128);
				
				// each of the 16 steps covers rangei consecutive entries
				int stepsInEachRange = levelOfRangeIndex + rangei ;
				
				while(levelOfRangeIndex < stepsInEachRange){
					table13to8[ levelOfRangeIndex ] = b1;
					table13to8[8191 - levelOfRangeIndex] = b2;
				
					levelOfRangeIndex++;	
				}
				
				levelOfRangeIndex = stepsInEachRange;
			
			}
			
			levelOfRanges += 16;

		}
		
		for (int ANum = 0; ANum <= 7; ANum++){

			int AIndex= ANum << 4;
			
			for(int t= 16; t < 32; t++){
			
				int i= (t << ANum);
				i -= 16;
				i = i << 3;
				
				table8to16[ AIndex ^ 0x7f] = (short)(i);
				table8to16[ AIndex + 128 ^ 0x7f] = (short)(65536 - i);		
				AIndex ++;
			}
		}
		
	}
	
	public int decode(short[] lin, byte[] ulaw, int size, int offset) {


		for (int i = 0; i < size; i++){
			lin[i] = table8to16[ulaw[offset] & 0xff];
			offset ++;
		}

		return size;
	}

	public int encode(short[] lin, int size, byte[] ulaw, int offset) {


		for (int i = 0; i < size; i++){
			// Example: 100 >> 3 is 12, step 12 of the first range, and decoding that code gives
			// ((28 << 0) - 16) << 3 = 96.
			ulaw[offset] = table13to8[(lin[i] >> 3) & 0x1fff];
			offset ++;
		}

		return size;
	}


	public int getSampleCount(int size) {
		return size;
	}







}
