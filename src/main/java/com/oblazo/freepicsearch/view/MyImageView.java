/*
 * Custom view that draws a bitmap through a transform matrix and lets the user pan with a drag,
 * zoom with a pinch and reset with a double tap. Touch events go to a ScaleGestureDetector and a
 * GestureDetector, whose handlers edit the shared matrix and invalidate. onDraw only paints the
 * bitmap with the current matrix. fitToView rebuilds the matrix from the bitmap and the last known
 * view size, so it has no effect until onSizeChanged has stored a width.
 */
package com.oblazo.freepicsearch.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class MyImageView extends View
{
  Bitmap bitmap;
  Matrix matrix;
  ScaleGestureDetector scaleDetector;
  GestureDetector gestureDetector;
  float lastFocusX, lastFocusY;
  /**
   * A viewWidth of 0 marks a view not yet measured; fitToView does nothing until it is set.
   */
  int viewWidth = 0, viewHeight;
  
  
  public MyImageView(Context context, AttributeSet attributeSet)
  {
    super(context, attributeSet);
    
    initDetectors(context);
  }
  
  
  public MyImageView(Context context)
  {
    super(context);

    initDetectors(context);
  }
  
  
  private void initDetectors(Context context)
  {
    matrix = new Matrix();
    scaleDetector = new ScaleGestureDetector(context, new ScaleHandler());
    gestureDetector = new GestureDetector(context, new GestureHandler());
  }
  
  
  @Override
  public void onDraw(Canvas canvas)
  {
    try
    {
      Paint paint = new Paint();
      paint.setFilterBitmap(true);
      if (bitmap != null)
        canvas.drawBitmap(bitmap, matrix, paint);
    } catch (OutOfMemoryError | NoClassDefFoundError e) {}
    catch (Exception e) {}
  }


  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    try
    {
      // Zero sizes are ignored, so the last positive dimensions are kept.
      if (w > 0)
        viewWidth = w;
      if (h > 0)
        viewHeight = h;
      fitToView();
    } catch (Exception | NoClassDefFoundError e) {}
  }
  
  
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    try
    {
      scaleDetector.onTouchEvent(event);
      gestureDetector.onTouchEvent(event);
    } catch (Exception e) {}
    // Always returns true so the view keeps receiving the rest of each gesture.
    return true;
  }

  
  public void setImageBitmap(Bitmap bmp)
  {
    bitmap = bmp;
    fitToView();
  }


  public class ScaleHandler implements ScaleGestureDetector.OnScaleGestureListener
  {
    @Override
    public boolean onScale(ScaleGestureDetector detector)
    {
      Matrix m = new Matrix();
      float focusX = detector.getFocusX();
      float focusY = detector.getFocusY();
      m.postTranslate(-focusX, -focusY);
      m.postScale(detector.getScaleFactor(), detector.getScaleFactor());
      m.postTranslate(focusX - lastFocusX + focusX, focusY - lastFocusY + focusY);

      // The matrix from before this step is kept so that a step taking the scale outside 0.1 to 16
      // can be discarded, leaving the zoom at its last allowed value.
      Matrix old = new Matrix(MyImageView.this.matrix);
      MyImageView.this.matrix.postConcat(m);
      float sc = getScale(MyImageView.this.matrix);
      if (sc < 0.1f || sc > 16f)
        MyImageView.this.matrix = old;

      lastFocusX = focusX;
      lastFocusY = focusY;

      invalidate();
      return true;
    }


    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector)
    {
      // The focus at gesture start seeds lastFocusX and lastFocusY, so the first onScale has a
      // previous focus to use.
      lastFocusX = detector.getFocusX();
      lastFocusY = detector.getFocusY();
      return true;
    }


    @Override
    public void onScaleEnd(ScaleGestureDetector detector)
    {
    }
  }


  public class GestureHandler implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener
  {
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
      // distanceX and distanceY are the previous position minus the current one, so they are
      // negated to move the image with the finger.
      MyImageView.this.matrix.postTranslate(-distanceX, -distanceY);
      invalidate();
      return true;
    }


    @Override
    public boolean onDown(MotionEvent e)
    {
      // Returning true from onDown is what lets the detector go on to report scrolls.
      return true;
    }


    @Override
    public void onShowPress(MotionEvent e)
    {
    }


    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
      return false;
    }


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
      return false;
    }


    @Override
    public void onLongPress(MotionEvent e)
    {
    }


    @Override
    public boolean onSingleTapConfirmed(MotionEvent e)
    {
      return false;
    }


    @Override
    public boolean onDoubleTap(MotionEvent e)
    {
      MyImageView.this.fitToView();
      return false;
    }


    @Override
    public boolean onDoubleTapEvent(MotionEvent e)
    {
      return false;
    }
  }

  
  public void fitToView()
  {
    if (viewWidth == 0)
      return;
    
    matrix = new Matrix();
    float bitmapWidth = bitmap.getWidth();
    float bitmapHeight = bitmap.getHeight();
    // The bitmap is scaled to fit both dimensions, reduced to 90% of that and then centred. For
    // example, a 1000x1600 view and a 2000x1000 bitmap give min(0.5, 1.6) × 0.9 = 0.45, which
    // draws a 900x450 image offset by (50, 575).
    float scale = Math.min(viewWidth / bitmapWidth, viewHeight / bitmapHeight) * 0.9f;
    matrix.postScale(scale, scale);
    float translateX = (viewWidth - bitmapWidth * scale) / 2;
    float translateY = (viewHeight - bitmapHeight * scale) / 2;
    matrix.postTranslate(translateX, translateY);

    invalidate();
  }


  float getScale(Matrix m)
  {
    float[] values = new float[9];
    m.getValues(values);
    float scalex = values[Matrix.MSCALE_X];
    float skewy = values[Matrix.MSKEW_Y];
    // The length of the first column, sqrt(scaleX² + skewY²), gives the zoom factor even if the
    // matrix holds a rotation; a pure scale by 2 yields 2.
    return (float) Math.sqrt(scalex * scalex + skewy * skewy);
  }
}
