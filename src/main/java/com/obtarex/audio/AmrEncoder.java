/*
 * Drives the AMR encoder inside android.media.AmrInputStream through reflection, instead of
 * through that stream's read path. The constructor builds one AmrInputStream over a null source,
 * makes its private mGae field and GsmAmrEncoderEncode method accessible, and looks up close. Each
 * encode call reads the handle from mGae and passes it, together with the caller's PCM and output
 * arrays, to that encode method. close then releases the stream. Whether the handle is an int or a
 * long is decided once in the constructor and kept in isLong.
 */
package com.obtarex.audio;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AmrEncoder {

    private final Object amrInputStream;
    private final Field mGae;
    private long encoderHandle;
    private Method GsmAmrEncoderEncode;
    private final Method AmrInputStream_close;
    private boolean isLong;

    public AmrEncoder() throws Exception {
        super();

        Class<?> amrInputClass = Class.forName("android.media.AmrInputStream");

        this.mGae = amrInputClass.getDeclaredField("mGae");
        this.mGae.setAccessible(true);

        Constructor<?> AmrInputStream_ctor = amrInputClass.getConstructor(InputStream.class);
        // The source stream is null because encode hands PCM bytes straight to the encoder method
        // and never reads through the stream.
        this.amrInputStream = AmrInputStream_ctor.newInstance((InputStream) null);

        Method[] methods = amrInputClass.getDeclaredMethods();

        try {
            // If the signature with an int handle is absent, isLong is set. The last declared
            // method whose name ends with GsmAmrEncoderEncode is then used, and encode passes it
            // the handle as a long.
            this.GsmAmrEncoderEncode = amrInputClass.getDeclaredMethod("GsmAmrEncoderEncode", int.class, byte[].class,
                    int.class, byte[].class, int.class);
        } catch (Exception e) {
            this.isLong = true;
            for (Method m : methods) {
                if (m.getName().endsWith("GsmAmrEncoderEncode")) {
                    this.GsmAmrEncoderEncode = m;
                }
            }
        }

        this.GsmAmrEncoderEncode.setAccessible(true);

        this.AmrInputStream_close = amrInputClass.getDeclaredMethod("close");
    }

    public int encode(byte[] src, byte[] amr) throws IOException {

        try {
            // Read the native encoder handle from the AmrInputStream instance.
            if (this.isLong) {
                this.encoderHandle = (Long) this.mGae.get(this.amrInputStream);
            } else {
                this.encoderHandle = (Integer) this.mGae.get(this.amrInputStream);
            }
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        }

        if (this.encoderHandle == 0) {
            throw new IllegalStateException("not open");
        }

        int read = 0;
        try {
            if (this.isLong) {
                // Both offsets are 0. The returned int is the byte count written into amr, and
                // read stays 0 if the invocation throws.
                read += (Integer) this.GsmAmrEncoderEncode.invoke(this.amrInputStream, this.encoderHandle, src, 0, amr, 0);
            } else {
                read += (Integer) this.GsmAmrEncoderEncode.invoke(this.amrInputStream, (int) this.encoderHandle, src, 0, amr, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return read;
    }

    public void close() {
        try {
            this.AmrInputStream_close.invoke(this.amrInputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
