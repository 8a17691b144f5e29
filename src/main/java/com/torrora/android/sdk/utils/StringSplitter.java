/*
 * Cuts a string into equal-length pieces and joins them back in order.
 */
package com.torrora.android.sdk.utils;

public class StringSplitter {

    private String[] chunks;
    private int chunkCount = 0;
    private int chunkLength = 0;
    private String source;

    public StringSplitter() {
        source = "REPLACE_WITH_KEY";
    }

    /**
     * chunkLength is length divided by count, rounded down, and the last chunk takes the rest. A
     * 12-character string with count 5 gives four 2-character chunks and one 4-character chunk. A
     * count of 0 throws ArithmeticException at the division.
     */
    public void split(int count, String src) {
        chunkCount = count;
        chunks = new String[count];
        chunkLength = src.length() / chunkCount;
        for(int i = 0; i < count; i++) {
            if(i == count-1) {
                chunks[i] = src.substring(chunkLength*i);
            } else {
                chunks[i] = src.substring(chunkLength*i,chunkLength*(i+1));
            }
        }
    }

    /**
     * Splits source into 5 chunks and concatenates them in order, so the result equals source.
     */
    public String assemble() {
        StringBuilder sb = new StringBuilder();
        split(5,source);

        for(int i = 0; i < chunkCount; i++){
            if(chunks[i] != null) {
                sb.append(chunks[i]);
            }
        }
        return sb.toString();
    }
}
