package images.tovideo.effects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * The transition masks between two pictures. For frame k of TOTAL_FRAME, getMask gives a bitmap
 * that is opaque where the next picture shows: nothing at frame 0, the whole frame at the last,
 * growing in between in the shape that the effect's name says.
 */
public class FinalMaskBitmap {

    // Frames of one transition (30 fps: one picture lasts getSecond() seconds).
    public static int TOTAL_FRAME = 30;

    public enum EFFECT {
        // A circle growing from the centre.
        CIRCLE_OUT {
            Path getPath(int w, int h, float f) {
                Path path = new Path();
                path.addCircle(w / 2f, h / 2f, f * (diagonal(w, h) / 2f + 1), Path.Direction.CW);
                return path;
            }
        },
        // A circle growing from the bottom left corner.
        CIRCLE_LEFT_BOTTOM {
            Path getPath(int w, int h, float f) {
                Path path = new Path();
                path.addCircle(0, h, f * (diagonal(w, h) + 1), Path.Direction.CW);
                return path;
            }
        },
        // A circle growing from the bottom right corner.
        CIRCLE_RIGHT_BOTTOM {
            Path getPath(int w, int h, float f) {
                Path path = new Path();
                path.addCircle(w, h, f * (diagonal(w, h) + 1), Path.Direction.CW);
                return path;
            }
        },
        // Horizontal strips, each widening from its middle line.
        HORIZONTAL_RECT {
            Path getPath(int w, int h, float f) {
                Path path = new Path();
                float strip = h / (float) STRIPS;
                for (int i = 0; i < STRIPS; i++) {
                    float mid = (i + 0.5f) * strip;
                    path.addRect(0, mid - f * strip / 2f, w, mid + f * strip / 2f, Path.Direction.CW);
                }
                return path;
            }
        },
        // Vertical strips, each widening from its middle line.
        VERTICAL_RECT {
            Path getPath(int w, int h, float f) {
                Path path = new Path();
                float strip = w / (float) STRIPS;
                for (int i = 0; i < STRIPS; i++) {
                    float mid = (i + 0.5f) * strip;
                    path.addRect(mid - f * strip / 2f, 0, mid + f * strip / 2f, h, Path.Direction.CW);
                }
                return path;
            }
        },
        // A row of columns coming down from the top edge, one after the other from the left.
        HORIZONTAL_COLUMN_DOWNMASK {
            Path getPath(int w, int h, float f) {
                Path path = new Path();
                float column = w / (float) STRIPS;
                for (int i = 0; i < STRIPS; i++) {
                    // Each column starts a little later and takes half the transition to come down.
                    float length = Math.max(0f, Math.min(1f, (f - 0.5f * i / STRIPS) / 0.5f));
                    path.addRect(i * column, 0, (i + 1) * column, length * h, Path.Direction.CW);
                }
                return path;
            }
        },
        // The next picture closes in from the edges around a shrinking diamond.
        DIAMOND_IN {
            Path getPath(int w, int h, float f) {
                float a = (1 - f) * (w + 2), b = (1 - f) * (h + 2);
                Path path = polygon(w / 2f, h / 2f - b, w / 2f + a, h / 2f, w / 2f, h / 2f + b, w / 2f - a, h / 2f);
                path.setFillType(Path.FillType.INVERSE_WINDING);
                return path;
            }
        },
        // Four triangles on the four edges whose tips move to the centre.
        FOUR_TRIANGLE {
            Path getPath(int w, int h, float f) {
                float dx = f * w / 2f, dy = f * h / 2f;
                Path path = polygon(0, 0, w, 0, w / 2f, dy);
                path.addPath(polygon(w, 0, w, h, w - dx, h / 2f));
                path.addPath(polygon(w, h, 0, h, w / 2f, h - dy));
                path.addPath(polygon(0, h, 0, 0, dx, h / 2f));
                return path;
            }
        },
        // The upper half comes in from the left and the lower half from the right, both with a
        // slanted front.
        SKEW_LEFT_SPLIT {
            Path getPath(int w, int h, float f) {
                return skewSplit(w, h, f, false);
            }
        },
        // The mirror image of SKEW_LEFT_SPLIT.
        SKEW_RIGHT_SPLIT {
            Path getPath(int w, int h, float f) {
                return skewSplit(w, h, f, true);
            }
        },
        // The next picture closes in from the edges around a shrinking square.
        SQUARE_IN {
            Path getPath(int w, int h, float f) {
                float half = (1 - f) * (Math.max(w, h) / 2f + 1);
                Path path = new Path();
                path.addRect(w / 2f - half, h / 2f - half, w / 2f + half, h / 2f + half, Path.Direction.CW);
                path.setFillType(Path.FillType.INVERSE_WINDING);
                return path;
            }
        },
        // A square growing from the centre.
        SQUARE_OUT {
            Path getPath(int w, int h, float f) {
                float half = f * (Math.max(w, h) / 2f + 1);
                Path path = new Path();
                path.addRect(w / 2f - half, h / 2f - half, w / 2f + half, h / 2f + half, Path.Direction.CW);
                return path;
            }
        },
        // A leaf along the diagonal from the top left to the bottom right corner, widening.
        LEAF {
            Path getPath(int w, int h, float f) {
                float k = f * 1.2f;
                Path path = new Path();
                path.moveTo(0, 0);
                path.quadTo(w / 2f + k * w, h / 2f - k * h, w, h);
                path.quadTo(w / 2f - k * w, h / 2f + k * h, 0, 0);
                path.close();
                return path;
            }
        },
        // Two doors opening from the middle line.
        OPEN_DOOR {
            Path getPath(int w, int h, float f) {
                Path path = new Path();
                path.addRect(w / 2f - f * w / 2f, 0, w / 2f + f * w / 2f, h, Path.Direction.CW);
                return path;
            }
        },
        // Four blades hinged at the centre, each sweeping along one edge from its corner.
        PIN_WHEEL {
            Path getPath(int w, int h, float f) {
                float cx = w / 2f, cy = h / 2f;
                Path path = polygon(cx, cy, 0, 0, f * w, 0);
                path.addPath(polygon(cx, cy, w, 0, w, f * h));
                path.addPath(polygon(cx, cy, w, h, w - f * w, h));
                path.addPath(polygon(cx, cy, 0, h, 0, h - f * h));
                return path;
            }
        },
        // Four sails turning round the centre, each opening a quarter.
        WIND_MILL {
            Path getPath(int w, int h, float f) {
                float cx = w / 2f, cy = h / 2f, r = diagonal(w, h) / 2f + 2;
                RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
                Path path = new Path();
                for (int i = 0; i < 4; i++) {
                    path.moveTo(cx, cy);
                    path.arcTo(oval, i * 90, f * 90);
                    path.close();
                }
                return path;
            }
        },
        // The next picture closes in from the edges around a shrinking ellipse.
        ECLIPSE_IN {
            Path getPath(int w, int h, float f) {
                float rx = (1 - f) * (w / (float) Math.sqrt(2) + 1), ry = (1 - f) * (h / (float) Math.sqrt(2) + 1);
                Path path = new Path();
                path.addOval(new RectF(w / 2f - rx, h / 2f - ry, w / 2f + rx, h / 2f + ry), Path.Direction.CW);
                path.setFillType(Path.FillType.INVERSE_WINDING);
                return path;
            }
        };

        private static final int STRIPS = 8;

        // The region where the next picture shows at progress f (0..1) on a w x h frame.
        abstract Path getPath(int w, int h, float f);

        public Bitmap getMask(int w, int h, int frame) {
            float f = Math.max(0f, Math.min(1f, frame / (float) (TOTAL_FRAME - 1)));
            Bitmap mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL);
            new Canvas(mask).drawPath(getPath(w, h, f), paint);
            return mask;
        }

        static float diagonal(int w, int h) {
            return (float) Math.sqrt((double) w * w + (double) h * h);
        }

        static Path polygon(float... xy) {
            Path path = new Path();
            path.moveTo(xy[0], xy[1]);
            for (int i = 2; i < xy.length; i += 2)
                path.lineTo(xy[i], xy[i + 1]);
            path.close();
            return path;
        }

        static Path skewSplit(int w, int h, float f, boolean fromRight) {
            float s = w / 4f, x = f * (w + s);
            // Upper half from the left; the lower half is the same turned round the centre.
            Path path = polygon(-s, 0, x, 0, x - s, h / 2f, -s, h / 2f);
            path.addPath(polygon(w + s, h, w - x, h, w - x + s, h / 2f, w + s, h / 2f));
            if (fromRight) {
                Matrix mirror = new Matrix();
                mirror.setScale(-1, 1, w / 2f, 0);
                path.transform(mirror);
            }
            return path;
        }
    }
}
