// Stand-in for the FFT library's transform, which can't be had: a radix-2 real forward FFT.
package dsp.fft.real.table;

public final class SignalTransform {

    /**
     * Transforms size real values of data in place (size a power of two), packed as the caller
     * reads them: [0] the DC term, bin k at [2k-1] (real) and [2k] (imaginary), [size-1] the
     * Nyquist term. samples is a WaveTable's table for the same size.
     */
    public static void transform(int size, double[] data, double[] samples) {
        double[] re = new double[size];
        double[] im = new double[size];
        for (int i = 0, j = 0; i < size; i++) {
            re[j] = data[i];
            int bit = size >> 1;
            for (; (j & bit) != 0; bit >>= 1) {
                j ^= bit;
            }
            j |= bit;
        }
        for (int len = 2; len <= size; len <<= 1) {
            int step = size / len;
            for (int start = 0; start < size; start += len) {
                for (int k = 0; k < len / 2; k++) {
                    double cos = samples[2 * k * step];
                    double sin = samples[2 * k * step + 1];
                    int a = start + k;
                    int b = a + len / 2;
                    // b times e^(-i*angle)
                    double tr = re[b] * cos + im[b] * sin;
                    double ti = im[b] * cos - re[b] * sin;
                    re[b] = re[a] - tr;
                    im[b] = im[a] - ti;
                    re[a] += tr;
                    im[a] += ti;
                }
            }
        }
        data[0] = re[0];
        for (int k = 1; k < size / 2; k++) {
            data[2 * k - 1] = re[k];
            data[2 * k] = im[k];
        }
        data[size - 1] = re[size / 2];
    }
}
