/*
 * Static numeric helpers: a Bézier point evaluator built on binomial weights from factorial, and a
 * three-band mapping from a gradient value to red, green and blue components.
 */
package unnamed;

import java.util.LinkedList;

public class CurveMath {


    /**
     * 贝塞尔曲线绘制算法
     *
     * @param xPoint x轴参数点集合
     * @param yPoint y轴参数点集合
     * @param alpha 曲线参数（0~1）
     * @return 曲线上的点 {x, y}
     */
    public static float[] bernsteinPoint(LinkedList<Float> xPoint, LinkedList<Float> yPoint, float alpha) {
        // The degree is one less than the point count. For empty lists n is -1, the loop does not
        // run and the result is {0, 0}. yPoint needs at least as many entries as xPoint.
        int n = xPoint.size() - 1;// n表示阶数
        float x = 0f, y = 0f;
        for (int j = 0; j < xPoint.size(); j++) {
            float xi = xPoint.get(j);
            float yi = yPoint.get(j);

            // The first term skips the coefficient because C(n, 0) is 1. With three points and
            // alpha 0.5 the weights are 0.25, 0.5 and 0.25.
            if (j == 0) {
                x += xi * Math.pow(1 - alpha, n - j) * Math.pow(alpha, j);
                y += yi * Math.pow(1 - alpha, n - j) * Math.pow(alpha, j);
            } else {
                // The long divisions stay exact because n!/j! and then /(n-j)! are whole numbers
                // at each step. A long holds factorials only up to 20!.
                x += factorial(n) / factorial(j) / factorial(n - j) * xi * Math.pow(1 - alpha, n - j) * Math.pow(alpha, j);
                y += factorial(n) / factorial(j) / factorial(n - j) * yi * Math.pow(1 - alpha, n - j) * Math.pow(alpha, j);
            }
        }
        return new float[]{x, y};
    }

    public static long factorial(int i) {
        // A negative argument gives -1 rather than an error.
        if (i < 0) {
            return -1;
        }
        if (i == 0 || i == 1) {
            return 1;
        }
        return i * factorial(i - 1);
    }

    /**
     * 得到各热力值对应的rgb颜色
     *
     * @param gradient 梯度
     * @return 数组依次为RGB值
     */
    public static int[] heatColor(float gradient) {
        int red = 0, green = 0, blue = 0;

        // In each band the scaled value is truncated by the int cast. For gradient 0.5, scaled is
        // (0.5 - 0.334) * 765 = 126.99, which gives green 128 and blue 126. Nothing clamps the
        // input, so values outside 0..1 produce components outside 0..255.
        if (gradient < 0.334) {
            float scaled = gradient * 3 * 255;
            green = (int) scaled;
            red = (int) (255 - scaled);
        } else if (gradient < 0.667) {
            double scaled = (gradient - 0.334) * 3 * 255;
            green = (int) (255 - scaled);
            blue = (int) scaled;
        } else {
            double scaled = (gradient - 0.667) * 3 * 255;
            blue = (int) (255 - scaled);
            red = (int) scaled;
        }

        return new int[]{red, green, blue};

    }
}
