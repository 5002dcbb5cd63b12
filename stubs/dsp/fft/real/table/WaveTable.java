// Stand-in for the FFT library's table class, which can't be had: a 256-point table of the
// cosines and sines that SignalTransform needs.
package dsp.fft.real.table;

public final class WaveTable {
    public final int size = 256;
    /** cos(2*pi*k/size) at 2k and sin(2*pi*k/size) at 2k+1, for k below size/2. */
    public final double[] samples = new double[size];

    public WaveTable() {
        for (int k = 0; k < size / 2; k++) {
            samples[2 * k] = Math.cos(2 * Math.PI * k / size);
            samples[2 * k + 1] = Math.sin(2 * Math.PI * k / size);
        }
    }
}
