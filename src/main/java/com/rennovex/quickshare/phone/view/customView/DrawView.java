/*
 * Draws finger strokes into an off-screen bitmap and mirrors them over a socket as FlatBuffers
 * packets, while a background loop replays strokes from the other side onto the same bitmap. A
 * press sends a type-3 packet and waits. Point packets (type 1, or type 2 while erasing) are then
 * streamed only if connectionState has become 0 from a type-4 status packet. Release commits the
 * stroke and sends a type-5 packet. Coordinates and widths travel in a 0–8192 range scaled by the
 * texture size, and drawMode chooses which pending path onDraw shows.
 */
package com.rennovex.quickshare.phone.view.customView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

import com.google.flatbuffers.FlatBufferBuilder;

import unnamed.PacketReceiver;
import unnamed.ScreenUtil;
import unnamed.SynchronizeDesktopFragment;
import unnamed.PenDownEncoder;
import unnamed.PenUpEncoder;
import unnamed.PointData;
import unnamed.ShapeEncoder;
import unnamed.SocketClient;
import unnamed.PointEncoder;
import unnamed.DataPacket;

/**
 * 画板类
 */
public class DrawView extends View {
    /**
     * Value of connectionState that lets a stroke proceed; a press, move or release in any other
     * state neither sends points nor commits the stroke to the bitmap.
     */
    private static final int STATE_IDLE = 0; //空闲状态
    public static final int STATUS_NO_DEVICE = 2; //请求的设备不存在
    public static final int STATUS_BUSY = 2;
    //连接状态
    private static int connectionState = -1;
    //画布尺寸
    private int screenWidth = 0;
    /**
     * Both start as the device screen size and are later overwritten with the texture size by
     * startReceiving and every touch event; all 8192-based scaling divides by these, so a zero
     * size gives infinite or NaN coordinates.
     */
    private int screenHeight = 0;
    //画笔信息
    public Paint penPaint = null;
    //画布位图信息
    private Bitmap bitmap = null;
    //位图画布
    private Canvas bitmapCanvas = null;
    //暂存路径
    private Path strokePath;
    public SocketClient socketClient;
    //用于发送数据的线程,每次只执行一次
    private Thread sendThread = null;
    //触摸时的Raw坐标
    private float touchRawX;
    private float touchRawY;
    //当前画笔默认颜色和笔画宽度
    public static int defaultColor = Color.BLACK;
    public static int defaultStrokeWidth = 5;
    //橡皮擦状态
    public static boolean erasing = false;
    //橡皮擦宽度
    private static final int ERASER_WIDTH = 150;
    //橡皮擦模式
    public boolean eraseMode = false;

    private static final int TOUCH_SLOP = 20;
    //记录特殊事件的上次按下的x、y坐标
    private float lastTouchX;
    private float lastTouchY;
    private static final int ERASE_RADIUS_STEP = 5;
    private static final int PEN_UP_DELAY = 10;

    //接收的数据包
    private DataPacket packetBuilder = new DataPacket();
    /**
     * These objects are passed to packetBuilder.data as the targets to read into, so the same
     * instances are reused for every packet and hold only the latest packet's values.
     */
    private PacketReceiver receiver = new PacketReceiver();
    private PointEncoder pointEncoder = new PointEncoder();
    private ShapeEncoder shapeEncoder = new ShapeEncoder();
    /**
     * Written by the receiving thread; onDraw on the main thread reads receivedPath, receivedPaint
     * and drawMode, and onTouchEvent also sets drawMode to 0.
     */
    private long color;
    private float strokeWidth;
    private byte penId;
    private byte penType;
    private byte dataType;
    private byte status;
    private float receivedX;
    private float receivedY;
    private PointData pointData;
    private Paint receivedPaint;
    private int drawMode;
    private Path receivedPath; //暂存路径
    /**
     * Last accepted remote point: the control point for the next quadTo and the place the path
     * restarts after a commit.
     */
    private float lastX; //上次的接收点数据
    private float lastY;
    private static final int TYPE_START = 0;
    private static final int TYPE_MOVE = 1;
    private static final int TYPE_QUAD = 4;
    private static final int TYPE_LINE = 1;
    private static final int TYPE_END = 6;
    private static final int TYPE_CLEAR = 1;
    //运行标志位
    public static boolean running = true;
    /**
     * initPaint runs here, so the bitmap gets its size only when initPaint runs.
     */
    public DrawView(Context context, AttributeSet attrs) throws IOException {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        initPaint();
    }

    //清空画布
    public synchronized void clearCanvas() {
        // CLEAR sets every bitmap pixel to transparent; being synchronized keeps this from
        // interleaving with onDraw or with the receiver committing a path.
        Paint paint =new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        bitmapCanvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        //通知虚拟屏绘制
        invalidate();
    }

    //启用橡皮擦 注意颜色问题
    public void enableEraser() {
        erasing = true;
        // CLEAR wipes bitmap pixels under the stroke. resetState restores colour, width and a
        // null xfermode.
        penPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // A 150 px stroke, matching the 75 px radius indicator circle that onDraw draws while
        // erasing is true.
        penPaint.setStrokeWidth(ERASER_WIDTH);
    }

    //初始化画笔和画布
    public void initPaint() {
        // The bitmap uses the full screen size from ScreenUtil, not the texture size later used
        // for coordinate scaling.
        screenWidth = ScreenUtil.getScreenWidth(getContext());
        screenHeight = ScreenUtil.getScreenHeight(getContext());
        bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas();
        strokePath = new Path();
        receivedPath = new Path();
        bitmapCanvas.setBitmap(bitmap);
        penPaint = new Paint(Paint.DITHER_FLAG);
        penPaint.setColor(Color.BLACK);
        penPaint.setStyle(Paint.Style.STROKE);
        penPaint.setStrokeJoin(Paint.Join.ROUND);    //设置外边缘
        penPaint.setStrokeCap(Paint.Cap.ROUND);     //形状
        penPaint.setStrokeWidth(5);  //画笔宽度
        penPaint.setAntiAlias(true);               //去除锯齿
        penPaint.setDither(true);                  //增加抖动，可以让色彩过度更加柔和
        // DST_OUT removes destination pixels wherever the stroke lands, so until resetState
        // sets the xfermode to null, strokes committed to the bitmap take pixels away instead of
        // painting colour.
        penPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT)); //交集下面
    }

    //开始接收数据
    public void startReceiving() {
        // The texture size is read once here for incoming packets; onTouchEvent refreshes the same
        // fields on every event.
        screenWidth = SynchronizeDesktopFragment.textureWidth;
        screenHeight = SynchronizeDesktopFragment.textureHeight;
        // The loop runs until running is false or an IOException escapes, which ends this thread
        // for good; each call starts a separate thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (running) {
                        //接收数据包
                        packetBuilder = SocketClient.d();
                        if (packetBuilder != null) {
                            dataType = packetBuilder.dataType();
                            // Types 4, 6, 1 and 2 are handled; a packet of any other type is read
                            // and dropped.
                            if (dataType == 4) {
                                //状态数据
                                packetBuilder.data(receiver);
                                if (receiver != null) {
                                    drawMode = 0; //默认接收模式，无状态
                                    status = receiver.i();
                                    // ACTION_DOWN reads this after its 200 ms pause; only the
                                    // value 0 lets the local stroke be sent.
                                    connectionState = status;
                                }
                            } else if (dataType == 6) {
                                //结束画图指令
                                drawMode = 0;
                            } else if (dataType == 1) {
                                //点数据
                                packetBuilder.data(pointEncoder);
                                if (pointEncoder != null) {
                                    color = pointEncoder.f(); //转为本地画笔颜色
                                    // Widths arrive on the 0–8192 scale: a value of 40 on a
                                    // 1080-wide texture gives 40 * 1080 / 8192 ≈ 5.3 px.
                                    strokeWidth = pointEncoder.q() * screenWidth / 8192.0F;
                                    // A fresh Paint per packet, so the path is drawn with the
                                    // colour and width of the most recent packet.
                                    receivedPaint = new Paint(Paint.DITHER_FLAG);
                                    receivedPaint.setColor((int)color);
                                    receivedPaint.setStyle(Paint.Style.STROKE);
                                    receivedPaint.setStrokeJoin(Paint.Join.ROUND);    //设置外边缘
                                    receivedPaint.setStrokeCap(Paint.Cap.ROUND);     //形状
                                    receivedPaint.setStrokeWidth(strokeWidth);  //画笔宽度
                                    receivedPaint.setAntiAlias(true);               //去除锯齿
                                    receivedPaint.setDither(true);                  //增加抖动，可以让色彩过度更加柔和
                                    //改变画笔模式
                                    drawMode = 1;
                                    pointData = pointEncoder.l(0);
                                    penId = pointData.k();
                                    penType = pointData.m();
                                    //根据设备分辨率还原坐标
                                    receivedX = pointData.n() * screenWidth / 8192.0F;
                                    receivedY = pointData.o() * screenHeight / 8192.0F;
                                    //根据不同的画图模式画图
                                    // The main thread draws the path and the bitmap, and commits
                                    // touch strokes to the bitmap, under the same lock.
                                    synchronized (DrawView.this) {
                                        // penType 1 starts a new path, 2 extends it and 3 commits
                                        // it to the bitmap; other values change nothing but still
                                        // trigger a redraw.
                                        switch (penType) {
                                            case 1:
                                                receivedPath.reset();
                                                receivedPath.moveTo(receivedX, receivedY);
                                                lastX = receivedX;
                                                lastY = receivedY;
                                                break;
                                            case 2:
                                                //不需要移动到移动点
                                                if (Math.hypot(Math.abs(receivedX - lastX), Math.abs(receivedY - lastY)) >= 3.0) {
                                                    // Curves to the midpoint with the previous point as
                                                    // control: last (100,100) and new (110,100) add a
                                                    // curve ending at (105,100), smoothing the polyline.
                                                    receivedPath.quadTo(lastX, lastY, (receivedX + lastX) / 2, (receivedY + lastY) / 2);
                                                    lastX = receivedX;
                                                    lastY = receivedY;
                                                }
                                                break;
                                            case 3:
                                                //绘制到位图画板上
                                                bitmapCanvas.drawPath(receivedPath, receivedPaint);
                                                receivedPath.reset(); //重置receivedPath
                                                //以正确的光标移动开始下一笔
                                                receivedPath.moveTo(lastX, lastY);
                                                break;
                                        }
                                    }

                                    //通知虚拟屏绘制
                                    postInvalidate();
                                }
                            } else if (dataType == 2) {
                                //获取形状数据
                                packetBuilder.data(shapeEncoder);
                                if (shapeEncoder != null) {
                                    // Shape packets carry a width but no colour, and their paint
                                    // is never given one.
                                    strokeWidth = shapeEncoder.o() * screenWidth / 8192.0F;

                                    receivedPaint = new Paint(Paint.DITHER_FLAG);
                                    receivedPaint.setStyle(Paint.Style.STROKE);
                                    receivedPaint.setStrokeJoin(Paint.Join.ROUND);    //设置外边缘
                                    receivedPaint.setStrokeCap(Paint.Cap.ROUND);     //形状
                                    receivedPaint.setStrokeWidth(strokeWidth);  //画笔宽度
                                    receivedPaint.setAntiAlias(true);               //去除锯齿
                                    receivedPaint.setDither(true);                  //增加抖动，可以让色彩过度更加柔和
                                    // CLEAR makes committed shape strokes remove bitmap pixels;
                                    // these packets are what the erasing branch of sendPoint
                                    // produces on the other side.
                                    receivedPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                                    //改变画笔模式
                                    drawMode = 1;
                                    pointData = shapeEncoder.j(0);
                                    penId = pointData.k();
                                    penType = pointData.m();
                                    //根据设备分辨率还原坐标
                                    receivedX = pointData.n() * screenWidth / 8192.0F;
                                    receivedY = pointData.o() * screenHeight / 8192.0F;
                                    //根据不同的画图模式画图
                                    // The main thread draws the path and the bitmap, and commits
                                    // touch strokes to the bitmap, under the same lock.
                                    synchronized (DrawView.this) {
                                        // Same start, extend and commit handling as for point
                                        // packets, using the erasing paint.
                                        switch (penType) {
                                            case 1:
                                                receivedPath.reset();
                                                receivedPath.moveTo(receivedX, receivedY);
                                                lastX = receivedX;
                                                lastY = receivedY;
                                                break;
                                            case 2:
                                                    //不需要移动到移动点
                                                    if (Math.hypot(Math.abs(receivedX - lastX), Math.abs(receivedY - lastY)) >= 3.0) {
                                                        receivedPath.quadTo(lastX, lastY, (receivedX + lastX) / 2, (receivedY + lastY) / 2);
                                                        lastX = receivedX;
                                                        lastY = receivedY;
                                                    }
                                                break;
                                            case 3:
                                                //绘制到位图画板上
                                                bitmapCanvas.drawPath(receivedPath, receivedPaint);
                                                receivedPath.reset(); //重置receivedPath
                                                //以正确的光标移动开始下一笔
                                                receivedPath.moveTo(lastX, lastY);
                                                break;
                                        }
                                    }

                                    //通知虚拟屏绘制
                                    postInvalidate();
                                }
                            }
                        }
                    }
                } catch (IOException ex) {
                    // Reached only after the loop has exited; the receiving thread then ends.
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    //保存图片
    public void savePicture(){
        try {
            // saveBitmap creates this folder name under the external storage root and names the
            // file after the current time in milliseconds.
            saveBitmap("myPicture");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //将画板的bitmap保存到外部存储
    private void saveBitmap(String name) throws IOException {
        String root =  Environment.getExternalStorageDirectory().getPath(); //获得储存根目录
        // Shows the storage root path to the user before writing.
        Toast.makeText(getContext(), root, Toast.LENGTH_SHORT).show();
        File myFile = new File(root + "/abcd");
        // The mkdir result is ignored; an existing folder is reused, and if it cannot be created
        // the FileOutputStream below throws, caught in savePicture.
        myFile.mkdir(); //创建文件夹

        File file = new File(myFile, System.currentTimeMillis()+".jpg");
        FileOutputStream outputStream = new FileOutputStream(file);
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        outputStream.flush();           //刷新流
        outputStream.close();           //关闭流
    }

    //发送数据
    private void sendPoint(FlatBufferBuilder builder,MotionEvent event,float x,float y,boolean erasing,byte type){
        // Both branches encode the same single point; the normal branch wraps it as type 1 with
        // colour and width, and the erasing branch as type 2 with width only.
        if(erasing==false){
            //发送画图数据
            int pointOffset = PointData.g(builder, (byte) event.getPointerId(event.getActionIndex()), type, 1f*x*8192/screenWidth, 1f*y*8192/screenHeight);
            // The point offset is placed in a one-element vector.
            int[] points = new int[1];
            points[0] = pointOffset;
            int encoderOffset = PointEncoder.h(builder, points);
            // The vector is built before the table starts, as FlatBuffers requires nested objects
            // to be finished before a table is begun.
            PointEncoder.o(builder);
            PointEncoder.c(builder, penPaint.getColor());
            PointEncoder.e(builder, 1f*penPaint.getStrokeWidth()*8192/screenWidth);
            PointEncoder.d(builder, encoderOffset);
            int finalOffset = PointEncoder.i(builder);
            builder.finish(finalOffset);
            DataPacket.j(builder);
            DataPacket.c(builder, (byte) 0);
            DataPacket.addDataType(builder, (byte) 1);
            DataPacket.addData(builder, finalOffset);
            builder.finish(DataPacket.f(builder));
            final byte[] bytes = builder.sizedByteArray();

            // Each packet is sent on its own new thread, keeping the socket call off the UI
            // thread.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        SocketClient.j(bytes);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();

        }
        else {
            //发送特殊画图数据
            int pointOffset = PointData.g(builder, (byte) event.getPointerId(event.getActionIndex()), type, x*8192/screenWidth, y*8192/screenHeight);
            int[] points = new int[1];
            points[0] = pointOffset;
            int encoderOffset = PointEncoder.h(builder, points);
            ShapeEncoder.m(builder);
            ShapeEncoder.d(builder, penPaint.getStrokeWidth()*8192/screenWidth);
            ShapeEncoder.c(builder, encoderOffset);
            int shapeOffset=ShapeEncoder.g(builder);
            builder.finish(shapeOffset);
            DataPacket.j(builder);
            DataPacket.c(builder, (byte) 0);
            DataPacket.addDataType(builder, (byte) 2);
            DataPacket.addData(builder, shapeOffset);
            builder.finish(DataPacket.f(builder));

            final byte[] bytes = builder.sizedByteArray();

            // Erase packets check the idle state again here, while the normal branch relies on the
            // checks in onTouchEvent.
            if(connectionState == STATE_IDLE) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            SocketClient.j(bytes);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });
                thread.start();
            }
        }
    }
    //关闭橡皮擦
    public void resetState(){
        //还原橡皮擦
        erasing = false;
        //还原画笔
        penPaint.setXfermode(null);
        // The defaults are static, so changing them affects the next reset of every DrawView.
        penPaint.setColor(defaultColor);
        penPaint.setStrokeWidth(defaultStrokeWidth);
    }

    //将位图和线条显示在虚拟屏上
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Layers are the bitmap, then the one pending path chosen by drawMode, then the eraser
        // indicator on top.
        super.onDraw(canvas);
        canvas.drawColor(0xffffff);
        Paint paint = new Paint();
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // Value 0 shows the local stroke being drawn and 1 shows the remote one; any other value
        // shows neither.
        if (drawMode == 0) {
            canvas.drawPath(strokePath, penPaint);
        } else if (drawMode == 1) {
            canvas.drawPath(receivedPath, receivedPaint);
        }
        canvas.save();
        canvas.restore();
        // The indicator uses raw screen coordinates from the last touch event, which equal view
        // coordinates only when the view starts at the screen origin.
        if (erasing) {
            Paint eraser = new Paint();
            // eraseMode is false after a press and true after a release, so the circle is white
            // while drawing and transparent afterwards.
            if (eraseMode) {
                eraser.setColor(Color.TRANSPARENT);
            } else {
                eraser.setColor(Color.WHITE);
            }
            eraser.setStrokeWidth(ERASER_WIDTH);
            canvas.drawCircle(touchRawX, touchRawY, ERASER_WIDTH / 2, eraser);
        }
    }

    //得到状态栏的高度
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform dimension by name; 0 is returned when it is not found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            //根据资源ID获取响应的尺寸值
            result = context.getResources().getDimensionPixelSize(resourceId);

        }
        return result;
    }

    //判断机型是否为刘海屏机型
    public static boolean hasNotch(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            // A vendor-specific class is loaded by name; on devices without it, or on any failure,
            // the empty catch leaves the result false.
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Throwable e) {

        }
        return ret;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Refreshed on every event so sent coordinates follow the current texture size.
        screenWidth = SynchronizeDesktopFragment.textureWidth;
        screenHeight = SynchronizeDesktopFragment.textureHeight;
        float currentX = motionEvent.getX();
        float currentY = motionEvent.getY();

        //搭配onDraw()更新路线
        drawMode = 0; //记得设置为本地绘图模式
        // Raw screen coordinates are kept only for placing the eraser indicator in onDraw.
        touchRawX = motionEvent.getRawX();
        touchRawY = motionEvent.getRawY();

        // Only DOWN, MOVE and UP are handled; other actions just update drawMode and the raw
        // coordinates.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {//单指触摸
                lastTouchX = currentX;
                lastTouchY = currentY;
                strokePath.reset();
                strokePath.moveTo(currentX, currentY);
                //首先发送down包进行会话申请
                FlatBufferBuilder builder = new FlatBufferBuilder(0);
                PenDownEncoder.f(builder);
                int downOffset = PenDownEncoder.c(builder);
                builder.finish(downOffset);
                DataPacket.j(builder);
                DataPacket.c(builder, (byte) 0);
                DataPacket.addDataType(builder, (byte) 3);
                DataPacket.addData(builder, downOffset);
                builder.finish(DataPacket.f(builder));
                final byte[] bytes = builder.sizedByteArray();
                sendThread = new Thread() {
                    @Override
                    public void run() {
                        SocketClient.k(bytes);
                    }
                };
                sendThread.start();
                try {
                    // The UI thread sleeps 200 ms so the check below can see a status packet
                    // received meanwhile; with none, connectionState stays -1 and the else branch
                    // logs no response.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if(connectionState == STATE_IDLE){
                    //服务可用，发送多指画图数据
                    sendPoint(new FlatBufferBuilder(0),motionEvent,currentX,currentY,erasing,(byte) 1);
                    postInvalidate();
                    // Sets the eraser indicator to white for the rest of the stroke.
                    eraseMode = false;
                }else if(connectionState == 1){
                    Log.e("DrawView","服务被占用！");
                }else if(connectionState == 2){
                    Log.e("DrawView","请求设备不存在！");
                }else{
                    Log.e("DrawView","无响应！");
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if(connectionState != STATE_IDLE){
                    break;
                }
                //不需要移动到移动点
                if (Math.hypot(Math.abs(currentX - lastTouchX), Math.abs(currentY - lastTouchY)) >= 3.0) {
                    strokePath.quadTo(lastTouchX, lastTouchY, (currentX + lastTouchX) / 2, (currentY + lastTouchY) / 2);
                    lastTouchX = currentX;
                    lastTouchY = currentY;
                    //更新界面
                    sendPoint(new FlatBufferBuilder(0),motionEvent,currentX,currentY,erasing,(byte) 2);
                    postInvalidate();
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // The release point becomes the last accepted point: last (100,100) and release at
                // (101,100) send (100,100), so the stroke ends where the local path ends.
                if (currentX != lastTouchX || currentY != lastTouchY) {
                    currentX = lastTouchX;
                    currentY = lastTouchY;
                }
                // When not idle the stroke is not committed, and strokePath stays until the next
                // press resets it.
                if(connectionState != STATE_IDLE){
                    break;
                }
                //发送up包
                sendPoint(new FlatBufferBuilder(0),motionEvent,currentX,currentY,erasing,(byte) 3);
                //重新恢复服务状态
                connectionState = -1;
                // connectionState was just reset to -1, so the next press must again receive a
                // status packet before its stroke is sent.
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                //发送up包结束会话
                FlatBufferBuilder  builder = new FlatBufferBuilder(0);
                PenUpEncoder.f(builder);
                int upOffset = PenUpEncoder.c(builder);
                builder.finish(upOffset);
                DataPacket.j(builder);
                DataPacket.c(builder, (byte) 0);
                // Type 5 closes the exchange that the type-3 packet opened on press; it is sent
                // through SocketClient.l.
                DataPacket.addDataType(builder, (byte) 5);
                DataPacket.addData(builder, upOffset);
                builder.finish(DataPacket.f(builder));
                final byte[] bytes = builder.sizedByteArray();
                sendThread = new Thread(){
                    @Override
                    public void run() {
                        SocketClient.l(bytes);
                    }
                };
                sendThread.start();
                //更新界面
                eraseMode = true;
                synchronized (this) {
                    // Committed under the same lock that onDraw and the receiver's path updates
                    // use.
                    bitmapCanvas.drawPath(strokePath, penPaint);
                }
                // After the reset onDraw shows an empty local path, with the stroke now in the
                // bitmap.
                strokePath.reset();
                postInvalidate();
                break;
            }

        }

        // Returning true keeps delivering the rest of the gesture to this view.
        return true;
    }
}
