/*
 * Holds three ints and copies them into another Triplet or streams them in the fixed order first,
 * second, third as 4-byte ints.
 */
package app.options2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Triplet {
    public int first;
    public int second;
    public int third;

    public Triplet(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public void copyTo(final Triplet other) {
        other.first = first;
        other.second = second;
        other.third = third;
    }

    /**
     * Must mirror writeTo's order. A stream that ends early throws, and the fields read before
     * that are kept.
     */
    public void readFrom(final DataInputStream inputStream) throws IOException {
        this.first = inputStream.readInt();
        this.second = inputStream.readInt();
        this.third = inputStream.readInt();
    }

    /**
     * Writes 12 bytes, big-endian as DataOutputStream does.
     */
    public void writeTo(final DataOutputStream outputStream) throws IOException {
        outputStream.writeInt(first);
        outputStream.writeInt(second);
        outputStream.writeInt(third);
    }
}
