/*
 * Holds a 3x3 float matrix in a nine-element row-major array, with copying, in-place
 * multiplication, a scale-and-translation inverse and console printing; getValues and copy hand
 * out fresh arrays rather than the backing one.
 */
package com.lanritec.huanfaxing.utils;

public class Matrix3 {
    /**
     * Index is row*3+column; a new matrix is all zeros, not the identity.
     */
    private float[] data = new float[9];


    public Matrix3() {

    }

    public Matrix3(float[] m) {
        this();
        setValues(m);
    }


    /**
     * 设置矩阵内容
     */
    public void setValues(float[] values) {
        // Copies values.length entries from index 0, so a shorter array leaves the remaining
        // entries unchanged and a longer one throws ArrayIndexOutOfBoundsException.
        int length = values.length;
        for (int a = 0; a < length; a++)
            data[a] = values[a];
    }

    /**
     * 获取矩阵内容
     */
    public float[] getValues() {
        float[] values = new float[9];
        System.arraycopy(data, 0, values, 0, 9);
        return values;
    }


    /**
     * 矩阵复制
     */
    public Matrix3 copy() {
        return new Matrix3(this.getValues());
    }

    /**
     * 矩阵相乘
     */
    public void multiply(Matrix3 mat) {
        // Both operands are snapshotted first so writes into data cannot corrupt later terms,
        // which matters when mat is this; the result is this times mat.
        float[] array1 = this.copy().getValues();
        float[] array2 = mat.copy().getValues();
        data[0] = array1[0] * array2[0] + array1[1] * array2[3] + array1[2] * array2[6];
        data[1] = array1[0] * array2[1] + array1[1] * array2[4] + array1[2] * array2[7];
        data[2] = array1[0] * array2[2] + array1[1] * array2[5] + array1[2] * array2[8];

        data[3] = array1[3] * array2[0] + array1[4] * array2[3] + array1[5] * array2[6];
        data[4] = array1[3] * array2[1] + array1[4] * array2[4] + array1[5] * array2[7];
        data[5] = array1[3] * array2[2] + array1[4] * array2[5] + array1[5] * array2[8];

        data[6] = array1[6] * array2[0] + array1[7] * array2[3] + array1[8] * array2[6];
        data[7] = array1[6] * array2[1] + array1[7] * array2[4] + array1[8] * array2[7];
        data[8] = array1[6] * array2[2] + array1[7] * array2[5] + array1[8] * array2[8];
    }


    /**
     * Inverts only the diagonal scale and the translation in entries 2 and 5, e.g. scale 2 with
     * offset 10 gives 0.5 and -5; a zero scale gives infinite entries.
     */
    public Matrix3 inverseMatrix() {
        float[] array = this.copy().getValues();
        float scaleX = array[0];
        float scaleY = array[4];

        array[0] = 1 / scaleX;
        array[1] = 0;
        array[2] = data[2] / scaleX * -1;

        array[3] = 0;
        array[4] = 1 / scaleY;
        array[5] = data[5] / scaleY * -1;

        array[6] = 0;
        array[7] = 0;
        array[8] = 1;

        return new Matrix3(array);
    }

    public void println() {
        System.out.println("data--->" + data[0] + "  " + data[1] + "  " + data[2]);
        System.out.println("              " + data[3] + "  " + data[4] + "  " + data[5]);
        System.out.println("              " + data[6] + "  " + data[7] + "  " + data[8]);
    }
}
