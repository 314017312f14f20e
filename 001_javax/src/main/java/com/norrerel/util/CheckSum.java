/*
 * Computes a 160-bit checksum over a stream of bytes with a reduced, 32-round SHA-1-style
 * compression. The write overloads turn ints, longs, shorts and strings into big-endian bytes.
 * They pack those bytes into block_ and call process_block each time 64 bytes are gathered.
 * process_block folds the block into the five chaining words h0 to h4. The checkSum methods first
 * call finish, which appends the padding and bit length once, then read or fold h0 to h4.
 */
package com.norrerel.util;

/**
 * This class computes a CheckSum of binary data.
 */
public class CheckSum {
	private final static boolean LAZY_CHECKSUM = true;
	/**
	 * Block size in bytes; block_ holds it as 16 ints of 4 bytes each.
	 */
	private final static int BLOCK_LENGTH = 64;

	/** The number of bytes already processed in complete blocks. */
	private int total_block_size = 0;

	/** The current block as big-endian words. */
	private int[] block_ = new int[BLOCK_LENGTH/4];

	/** The number of bytes in the block. */
	private int block_size = 0;
	/**
	 * The five chaining words h0 to h4 carry state from one block to the next: each process_block
	 * call adds its final round state into them, wrapping mod 2^32.
	 */
	private int h0 = 0x67452301;
	private int h1 = 0xefcdab89;
	private int h2 = 0x98badcfe;
	private int h3 = 0x10325476;
	private int h4 = 0xc3d2e1f0;

	/**
	 * Runs 32 unrolled rounds on the 16 words in block_ and adds the result into h0..h4. It then
	 * counts the block in total_block_size and resets block_size. The words in block_ are not
	 * cleared, so write must overwrite stale words.
	 */
	private void process_block() {
		// Callers must set block_size to BLOCK_LENGTH before the call; both places in write do
		// this just before calling.
		Assertions.require(block_size == BLOCK_LENGTH);

		// Local copies stay unchanged through the rounds and serve as the feed-forward values
		// added at the end; the fields are written only after all rounds.
		int h0 = this.h0;
		int h1 = this.h1;
		int h2 = this.h2;
		int h3 = this.h3;
		int h4 = this.h4;
		int w0 = block_[0];
		int w1 = block_[1];
		int w2 = block_[2];
		int w3 = block_[3];
		int w4 = block_[4];
		int w5 = block_[5];
		int w6 = block_[6];
		int w7 = block_[7];
		int w8 = block_[8];
		int w9 = block_[9];
		int w10 = block_[10];
		int w11 = block_[11];
		int w12 = block_[12];
		int w13 = block_[13];
		int w14 = block_[14];
		int w15 = block_[15];

		// round constants for rounds 1-20 and 21-40
		int m = 0x5A827999;
		int m2 = 0x6ED9EBA1;

		/*
		 * SHA-1 style compression, only the first 32 rounds, unrolled.
		 * 
		 * Each round:
		 * temp = S5(a) + f(b, c, d) + e + Wt + K;
		 * e = d; d = c; c = S30(b); b = a; a = temp;
		 * 
		 * with f = Ch (x, y, z) = (x AND y) XOR ((NOT x) AND z) for rounds 1-20
		 * and f = Parity (x, y, z) = x XOR y XOR z for rounds 21-32.
		 * 
		 * S^n (X) = ROTL^n(X) = (X << n) | (X >>> 32 - n)
		 * 
		 * Below, pa holds a, pe holds b, pd holds c, pc holds d and pb holds e.
		 */
		
		//
		// Start loop unroll 1
		//

		int pa = (h0 << 5 | h0 >>> (32 - 5)) + (h1 & h2 | ~h1 & h3) + h4
				+ w0 + m;
		// Variables with suffix k hold the state after round k, so no loop or temporaries are
		// needed to shift the registers.
		int pb = h3;
		int pc = h2;
		int pd = h1 << 30 | h1 >>> (32 - 30);
		int pe = h0;
		
		int pa2 = (pa << 5 | pa >>> (32 - 5)) + (pe & pd | ~pe & pc) + pb
				+ w1 + m;
		int pb2 = pc;
		int pc2 = pd;
		int pd2 = pe << 30 | pe >>> (32 - 30);
		int pe2 = pa;
		
		int pa3 = (pa2 << 5 | pa2 >>> (32 - 5)) + (pe2 & pd2 | ~pe2 & pc2) + pb2
				+ w2 + m;
		int pb3 = pc2;
		int pc3 = pd2;
		int pd3 = pe2 << 30 | pe2 >>> (32 - 30);
		int pe3 = pa2;

		int pa4 = (pa3 << 5 | pa3 >>> (32 - 5)) + (pe3 & pd3 | ~pe3 & pc3) + pb3
				+ w3 + m;
		int pb4 = pc3;
		int pc4 = pd3;
		int pd4 = pe3 << 30 | pe3 >>> (32 - 30);
		int pe4 = pa3;

		int pa5 = (pa4 << 5 | pa4 >>> (32 - 5)) + (pe4 & pd4 | ~pe4 & pc4) + pb4
				+ w4 + m;
		int pb5 = pc4;
		int pc5 = pd4;
		int pd5 = pe4 << 30 | pe4 >>> (32 - 30);
		int pe5 = pa4;

		int pa6 = (pa5 << 5 | pa5 >>> (32 - 5)) + (pe5 & pd5 | ~pe5 & pc5) + pb5
				+ w5 + m;
		int pb6 = pc5;
		int pc6 = pd5;
		int pd6 = pe5 << 30 | pe5 >>> (32 - 30);
		int pe6 = pa5;

		int pa7 = (pa6 << 5 | pa6 >>> (32 - 5)) + (pe6 & pd6 | ~pe6 & pc6) + pb6
				+ w6 + m;
		int pb7 = pc6;
		int pc7 = pd6;
		int pd7 = pe6 << 30 | pe6 >>> (32 - 30);
		int pe7 = pa6;

		int pa8 = (pa7 << 5 | pa7 >>> (32 - 5)) + (pe7 & pd7 | ~pe7 & pc7) + pb7
				+ w7 + m;
		int pb8 = pc7;
		int pc8 = pd7;
		int pd8 = pe7 << 30 | pe7 >>> (32 - 30);
		int pe8 = pa7;


		int pa9 = (pa8 << 5 | pa8 >>> (32 - 5)) + (pe8 & pd8 | ~pe8 & pc8) + pb8
				+ w8 + m;
		int pb9 = pc8;
		int pc9 = pd8;
		int pd9 = pe8 << 30 | pe8 >>> (32 - 30);
		int pe9 = pa8;

		int pa10 = (pa9 << 5 | pa9 >>> (32 - 5)) + (pe9 & pd9 | ~pe9 & pc9) + pb9
				+ w9 + m;
		int pb10 = pc9;
		int pc10 = pd9;
		int pd10 = pe9 << 30 | pe9 >>> (32 - 30);
		int pe10 = pa9;

		int pa11 = (pa10 << 5 | pa10 >>> (32 - 5)) + (pe10 & pd10 | ~pe10 & pc10) + pb10
				+ w10 + m;
		int pb11 = pc10;
		int pc11 = pd10;
		int pd11 = pe10 << 30 | pe10 >>> (32 - 30);
		int pe11 = pa10;

		int pa12 = (pa11 << 5 | pa11 >>> (32 - 5)) + (pe11 & pd11 | ~pe11 & pc11) + pb11
				+ w11 + m;
		int pb12 = pc11;
		int pc12 = pd11;
		int pd12 = pe11 << 30 | pe11 >>> (32 - 30);
		int pe12 = pa11;

		int pa13 = (pa12 << 5 | pa12 >>> (32 - 5)) + (pe12 & pd12 | ~pe12 & pc12) + pb12
				+ w12 + m;
		int pb13 = pc12;
		int pc13 = pd12;
		int pd13 = pe12 << 30 | pe12 >>> (32 - 30);
		int pe13 = pa12;

		int pa14 = (pa13 << 5 | pa13 >>> (32 - 5)) + (pe13 & pd13 | ~pe13 & pc13) + pb13
				+ w13 + m;
		int pb14 = pc13;
		int pc14 = pd13;
		int pd14 = pe13 << 30 | pe13 >>> (32 - 30);
		int pe14 = pa13;

		int pa15 = (pa14 << 5 | pa14 >>> (32 - 5)) + (pe14 & pd14 | ~pe14 & pc14) + pb14
				+ w14 + m;
		int pb15 = pc14;
		int pc15 = pd14;
		int pd15 = pe14 << 30 | pe14 >>> (32 - 30);
		int pe15 = pa14;

		int pa16 = (pa15 << 5 | pa15 >>> (32 - 5)) + (pe15 & pd15 | ~pe15 & pc15) + pb15
				+ w15 + m;
		int pb16 = pc15;
		int pc16 = pd15;
		int pd16 = pe15 << 30 | pe15 >>> (32 - 30);
		int pe16 = pa15;

		//
		// for t = 16 to 31 let
		// Wt =S1(Wt-3 XOR Wt-8 XOR Wt-14 XOR Wt-16).

		int new17 = w13 ^ w8 ^ w2 ^ w0;
		// ROTL by 1; new17 is schedule word W16 in 0-based terms. Only W16..W31 are derived,
		// because only 32 rounds consume schedule words.
		new17 = new17 << 1 | new17 >>> 31;
		int new18 = w14 ^ w9 ^ w3 ^ w1;
		new18 = new18 << 1 | new18 >>> 31;
		int new19 = w15 ^ w10 ^ w4 ^ w2;
		new19 = new19 << 1 | new19 >>> 31;
		// From W19 on, the W(t-3) term is itself a derived word, so these must be computed in this
		// order.
		int new20 = new17 ^ w11 ^ w5 ^ w3;
		new20 = new20 << 1 | new20 >>> 31;
		int new21 = new18 ^ w12 ^ w6 ^ w4;
		new21 = new21 << 1 | new21 >>> 31;
		int new22 = new19 ^ w13 ^ w7 ^ w5;
		new22 = new22 << 1 | new22 >>> 31;
		int new23 = new20 ^ w14 ^ w8 ^ w6;
		new23 = new23 << 1 | new23 >>> 31;
		int new24 = new21 ^ w15 ^ w9 ^ w7;
		new24 = new24 << 1 | new24 >>> 31;
		int new25 = new22 ^ new17 ^ w10 ^ w8;
		new25 = new25 << 1 | new25 >>> 31;
		int new26 = new23 ^ new18 ^ w11 ^ w9;
		new26 = new26 << 1 | new26 >>> 31;
		int new27 = new24 ^ new19 ^ w12 ^ w10;
		new27 = new27 << 1 | new27 >>> 31;

		int new28 = new25 ^ new20 ^ w13 ^ w11;
		new28 = new28 << 1 | new28 >>> 31;
		int new29 = new26 ^ new21 ^ w14 ^ w12;
		new29 = new29 << 1 | new29 >>> 31;
		int new30 = new27 ^ new22 ^ w15 ^ w13;
		new30 = new30 << 1 | new30 >>> 31;

		int new31 = new28 ^ new23 ^ new17 ^ w14;
		new31 = new31 << 1 | new31 >>> 31;
		int new32 = new29 ^ new24 ^ new18 ^ w15;
		new32 = new32 << 1 | new32 >>> 31;

		//
		// End loop unroll 1
		//
		
		//
		// Start loop unroll 2
		//

		int pa17 = (pa16 << 5 | pa16 >>> (32 - 5)) + (pe16 & pd16 | ~pe16 & pc16) + pb16
				+ new17 + m;
		int pb17 = pc16;
		int pc17 = pd16;
		int pd17 = pe16 << 30 | pe16 >>> (32 - 30);
		int pe17 = pa16;

		int pa18 = (pa17 << 5 | pa17 >>> (32 - 5)) + (pe17 & pd17 | ~pe17 & pc17) + pb17
				+ new18 + m;
		int pb18 = pc17;
		int pc18 = pd17;
		int pd18 = pe17 << 30 | pe17 >>> (32 - 30);
		int pe18 = pa17;

		int pa19 = (pa18 << 5 | pa18 >>> (32 - 5)) + (pe18 & pd18 | ~pe18 & pc18) + pb18
				+ new19 + m;
		int pb19 = pc18;
		int pc19 = pd18;
		int pd19 = pe18 << 30 | pe18 >>> (32 - 30);
		int pe19 = pa18;

		int pa20 = (pa19 << 5 | pa19 >>> (32 - 5)) + (pe19 & pd19 | ~pe19 & pc19) + pb19
				+ new20 + m;
		int pb20 = pc19;
		int pc20 = pd19;
		int pd20 = pe19 << 30 | pe19 >>> (32 - 30);
		int pe20 = pa19;

		// From here f switches to parity and the constant to m2, matching rounds 21-32.
		int pa21 = (pa20 << 5 | pa20 >>> (32 - 5)) + (pe20 ^ pd20 ^ pc20) + pb20
				+ new21 + m2;
		int pb21 = pc20;
		int pc21 = pd20;
		int pd21 = pe20 << 30 | pe20 >>> (32 - 30);
		int pe21 = pa20;

		int pa22 = (pa21 << 5 | pa21 >>> (32 - 5)) + (pe21 ^ pd21 ^ pc21) + pb21
				+ new22 + m2;
		int pb22 = pc21;
		int pc22 = pd21;
		int pd22 = pe21 << 30 | pe21 >>> (32 - 30);
		int pe22 = pa21;

		int pa23 = (pa22 << 5 | pa22 >>> (32 - 5)) + (pe22 ^ pd22 ^ pc22) + pb22
				+ new23 + m2;
		int pb23 = pc22;
		int pc23 = pd22;
		int pd23 = pe22 << 30 | pe22 >>> (32 - 30);
		int pe23 = pa22;

		int pa24 = (pa23 << 5 | pa23 >>> (32 - 5)) + (pe23 ^ pd23 ^ pc23) + pb23
				+ new24 + m2;
		int pb24 = pc23;
		int pc24 = pd23;
		int pd24 = pe23 << 30 | pe23 >>> (32 - 30);
		int pe24 = pa23;

		int pa25 = (pa24 << 5 | pa24 >>> (32 - 5)) + (pe24 ^ pd24 ^ pc24) + pb24
				+ new25 + m2;
		int pb25 = pc24;
		int pc25 = pd24;
		int pd25 = pe24 << 30 | pe24 >>> (32 - 30);
		int pe25 = pa24;

		int pa26 = (pa25 << 5 | pa25 >>> (32 - 5)) + (pe25 ^ pd25 ^ pc25) + pb25
				+ new26 + m2;
		int pb26 = pc25;
		int pc26 = pd25;
		int pd26 = pe25 << 30 | pe25 >>> (32 - 30);
		int pe26 = pa25;

		int pa27 = (pa26 << 5 | pa26 >>> (32 - 5)) + (pe26 ^ pd26 ^ pc26) + pb26
				+ new27 + m2;
		int pb27 = pc26;
		int pc27 = pd26;
		int pd27 = pe26 << 30 | pe26 >>> (32 - 30);
		int pe27 = pa26;

		int pa28 = (pa27 << 5 | pa27 >>> (32 - 5)) + (pe27 ^ pd27 ^ pc27) + pb27
				+ new28 + m2;
		int pb28 = pc27;
		int pc28 = pd27;
		int pd28 = pe27 << 30 | pe27 >>> (32 - 30);
		int pe28 = pa27;

		int pa29 = (pa28 << 5 | pa28 >>> (32 - 5)) + (pe28 ^ pd28 ^ pc28) + pb28
				+ new29 + m2;
		int pb29 = pc28;
		int pc29 = pd28;
		int pd29 = pe28 << 30 | pe28 >>> (32 - 30);
		int pe29 = pa28;

		int pa30 = (pa29 << 5 | pa29 >>> (32 - 5)) + (pe29 ^ pd29 ^ pc29) + pb29
				+ new30 + m2;
		int pb30 = pc29;
		int pc30 = pd29;
		int pd30 = pe29 << 30 | pe29 >>> (32 - 30);
		int pe30 = pa29;

		int pa31 = (pa30 << 5 | pa30 >>> (32 - 5)) + (pe30 ^ pd30 ^ pc30) + pb30
				+ new31 + m2;
		int pb31 = pc30;
		int pc31 = pd30;
		int pd31 = pe30 << 30 | pe30 >>> (32 - 30);
		int pe31 = pa30;

		int pa32 = (pa31 << 5 | pa31 >>> (32 - 5)) + (pe31 ^ pd31 ^ pc31) + pb31
				+ new32 + m2;
		int pb32 = pc31;
		int pc32 = pd31;
		int pd32 = pe31 << 30 | pe31 >>> (32 - 30);
		int pe32 = pa31;

		//
		// End loop unroll
		//

		/*
		 * The output is (h0, h1, h2, h3, h4).
		 */
		h0 += pa32;
		// Register order differs from the state order: the final b, c, d and e live in pe32, pd32,
		// pc32 and pb32, so each is added to its matching h.
		h1 += pe32;
		h2 += pd32;
		h3 += pc32;
		h4 += pb32;

		this.h0 = h0;
		this.h1 = h1;
		this.h2 = h2;
		this.h3 = h3;
		this.h4 = h4;
		// total_block_size counts only bytes in processed blocks; finish adds the leftover
		// block_size to get the message length.
		total_block_size += BLOCK_LENGTH;
		block_size = 0;
	}

	/**
	 * Appends len bytes starting at off, filling words big-endian. It works in three phases:
	 * finish a partly filled word, copy whole 4-byte groups, then store up to 3 trailing bytes.
	 * Any full block is processed as soon as it fills.
	 */
	public void write(byte[] bytes, int off, int len) {
		// Current position derived from block_size, e.g. block_size 6 gives word b_i 1 and byte
		// shift 2 within it.
		int b_i = block_size / 4;
		int shift = block_size % 4;
		int nbytes = 0;
		int bi = block_size;

		/*
		 * First, we complete an old and unfinished int.
		 */
		while (shift != 0 && nbytes < len) {
			// Byte at position shift goes to bit (3-shift)*8, so with shift 2 it lands in bits
			// 8-15. The OR keeps the bytes a previous call already put in this word.
			block_[b_i] |= (bytes[off + nbytes] & 0xFF) << (((4 - shift) - 1) * 8);
			if (++shift == 4) {
				shift = 0;
				b_i++;
				// Completing the word may also complete the block; b_i wraps to 0 so later bytes
				// start the next block.
				if (b_i == BLOCK_LENGTH / 4) {
					/* Wow, we completed a block. */
					block_size = BLOCK_LENGTH;
					process_block();
					b_i = 0;
				}
			}
			nbytes++;
		}
		/*
		 * Now the rest as stacks of four.
		 */
		for (; nbytes <= (len - 4); nbytes += 4) {
			// Whole words are assigned, not ORed, which overwrites leftovers from the previously
			// processed block.
			block_[b_i] = (bytes[off + nbytes] & 0xFF) << 24
					| (bytes[off + nbytes + 1] & 0xFF) << 16
					| (bytes[off + nbytes + 2] & 0xFF) << 8
					| (bytes[off + nbytes + 3] & 0xFF);
			if (++b_i == BLOCK_LENGTH / 4) {
				block_size = BLOCK_LENGTH;
				process_block();
				b_i = 0;
			}
		}
		// Only reached with fewer than 4 bytes left, and with shift 0 unless len was already used
		// up, so shift stays below 4 and b_i never overflows here.
		for (; nbytes < len; nbytes++) {
			int v = 0;
			// When starting a fresh word (shift 0) the old contents are dropped by using 0;
			// otherwise earlier bytes of this word are kept.
			if(shift != 0) {
				v = block_[b_i];
			}
			block_[b_i] = v | ((bytes[off + nbytes] & 0xFF) << (((4 - shift) - 1) * 8));
			shift++;
		}
		/*
		 * Remember how many bytes of the current block are filled.
		 */
		block_size = b_i * 4 + shift;
	}

	public void write(byte[] bytes) {
		write(bytes, 0, bytes.length);
	}

	/**
	 * Most significant byte first, matching the big-endian packing in write.
	 */
	public void write(long l) {
		write(new byte[] { (byte) (l >> 56), (byte) (l >> 48),
				(byte) (l >> 40), (byte) (l >> 32), (byte) (l >> 24),
				(byte) (l >> 16), (byte) (l >> 8), (byte) l });
	}

	public void write(int i) {
		write(new byte[] { (byte) (i >> 24), (byte) (i >> 16), (byte) (i >> 8),
				(byte) i });
	}

	public void write(short s) {
		write(new byte[] { (byte) (s >> 8), (byte) s });
	}

	public void write(byte b) {
		write(new byte[] { b });
	}

	/**
	 * Each char is written as two bytes, high byte first; e.g. 'A' (0x41) becomes 0x00, 0x41.
	 */
	public void write(String s) {
		for (int i = 0; i < s.length(); i++) {
			write((short) s.charAt(i));
		}
	}

	/***************************************************************************
	 * Pads the data and processes the last block, once.
	 **************************************************************************
	 */
	private void finish() {
		// The guard makes finish idempotent, so calling several checkSum methods yields the same
		// values without padding twice.
		if (!finished) {
			// Length is taken before padding so it counts message bytes only; e.g. 10 bytes
			// written gives 80.
			final long totalBits = ((long) block_size + total_block_size) * 8;

			// With 10 bytes, 0x80 makes block_size 11, then 45 zeros bring it to 56. If 0x80
			// leaves block_size above 56, the zeros run through a block boundary, where
			// process_block resets block_size to 0, and continue to 56 in the next block.
			write((byte) 0x80);
			while ((block_size & 0x3F) != 56) {
				write((byte) 0x00);
			}

			// Eight length bytes, most significant first, bring block_size from 56 to 64, so the
			// final block is processed and block_size returns to 0.
			for (int i = 8; --i >= 0;) {
				write((byte) ((totalBits >> (i * 8)) & 0xFF));
			}
			finished = true;
		}
		// Postcondition: after padding, no partial block remains and finished is set.
		Assertions.ensure(block_size == 0, finished);
	}

	/**
	 * Set once finish has padded; nothing in the class resets it.
	 */
	boolean finished = false;

	/***********************************************************************
	 * Return the checksum over all data written so far.
	 **********************************************************************/
	public int[] checkSum() {
		// Until finish runs, bytes in the partial block are not yet folded into h0..h4, so the
		// padding must come before reading them.
		finish();
		return new int[] { h0, h1, h2, h3, h4 };
	}

	/***********************************************************************
	 * Return the checksum folded into a long.
	 **********************************************************************/
	public long checkSum64() {
		finish();
		// Each word is shifted 8 bits further than the previous one, so their bits overlap and are
		// mixed by XOR into 64 bits.
		return h0 ^ ((long) h1 << 8) ^ ((long) h2 << 16) ^ ((long) h3 << 24) ^ ((long) h4 << 32);
	}

	public int checkSum32() {
		finish();
		// Folds the five words into one int by XOR.
		return h0 ^ h1 ^ h2 ^ h3 ^ h4;
	}
}
