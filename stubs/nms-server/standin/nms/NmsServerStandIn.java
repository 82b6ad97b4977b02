/*
 * Stand-in for the NMS video server, which commands cameras and so is not rebuilt.
 */
package standin.nms;

import aat.pl.nms.Commands.Command;
import aat.pl.nms.Commands.CommandParameters;
import aat.pl.nms.Commands.CommandType;
import aat.pl.nms.Commands.DataPackage;
import aat.pl.nms.Commands.LiveDataPackage;
import aat.pl.nms.Commands.LiveDataRequest;
import aat.pl.nms.Commands.LogRequest;
import aat.pl.nms.Commands.PTZPackage;
import aat.pl.nms.Commands.PictureRequest;
import aat.pl.nms.Commands.PlaybackDataPackage;
import aat.pl.nms.Commands.PlaybackDataRequest;
import aat.pl.nms.Commands.PlaybackDaysListResponse;
import aat.pl.nms.Commands.PlaybackRecordsListRequest;
import aat.pl.nms.Commands.PlaybackRecordsListResponse;
import aat.pl.nms.Commands.PlaybackRequest;
import aat.pl.nms.Commands.PlaybackResponse;
import aat.pl.nms.Commands.ServerDeviceList;
import aat.pl.nms.Commands.ServerStreamInfo;
import aat.pl.nms.Common.FrameType;
import aat.pl.nms.Common.Version;
import aat.pl.nms.Device.ECameraState;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens on 127.0.0.1, speaks the same BSON Command stream as NmsClient and answers with a fixed
 * server name and version, and with what it computes from the request and the clock (see
 * StandInData for its cameras, records and logs). Used by the launcher and the tests.
 */
public class NmsServerStandIn {

    public static final String CAM_DUAL_MAIN = "cam1";
    public static final String CAM_DUAL_DIV = "cam1d";
    public static final String CAM_PTZ = "cam2";
    public static final String CAM_REC = "cam3";
    public static final String CAM_DUAL_MAIN_NAME = "Entrance";
    public static final String CAM_DUAL_DIV_NAME = "Entrance division";
    public static final String CAM_PTZ_NAME = "Yard PTZ";
    public static final String CAM_REC_NAME = "Hall";

    public static final String SERVER_NAME = "NMS stand-in";
    public static final int VERSION_MAJOR = 3, VERSION_MINOR = 2, VERSION_BUILD = 1;

    private final int port;
    private final String user;
    private final String passwordMD5;
    private final ObjectMapper mapper = StandInData.newMapper();
    private final List<PTZPackage> ptzCommands = new ArrayList<>();
    private final List<Session> sessions = new ArrayList<>();
    private volatile int eventIntervalMs = 3000;
    private volatile boolean running;
    private ServerSocket serverSocket;

    public NmsServerStandIn(int port, String user, String password) {
        this.port = port;
        this.user = user;
        this.passwordMD5 = md5(password);
    }

    /** Binds 127.0.0.1 (port 0: any free port), starts accepting and returns the port. */
    public int start() throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        running = true;
        Thread accept = new Thread(() -> {
            while (running) {
                try {
                    Session s = new Session(serverSocket.accept());
                    synchronized (sessions) {
                        sessions.add(s);
                    }
                    s.start();
                } catch (IOException e) {
                    break;
                }
            }
        }, "nms-stand-in-accept");
        accept.setDaemon(true);
        accept.start();
        return serverSocket.getLocalPort();
    }

    /** Closes the server and client sockets; every thread of the stand-in then ends. */
    public void stop() {
        running = false;
        try {
            if (serverSocket != null)
                serverSocket.close();
        } catch (IOException e) {
        }
        List<Session> all;
        synchronized (sessions) {
            all = new ArrayList<>(sessions);
        }
        for (Session s : all)
            s.close();
    }

    /** PTZ commands received so far, in order. */
    public List<PTZPackage> getPtzCommands() {
        synchronized (ptzCommands) {
            return new ArrayList<>(ptzCommands);
        }
    }

    public void setEventIntervalMs(int ms) {
        eventIntervalMs = ms;
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")))
                sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** One connected client: its reader thread, event thread, live senders and playback places. */
    class Session {
        final Socket socket;
        OutputStream out;
        volatile boolean open = true;
        volatile boolean loggedIn;
        String userName;
        int eventCount;
        Thread events;
        final Map<String, LiveSender> live = new HashMap<>();
        /** Per path: the Time and direction of the last PlaybackData request and where it ended. */
        final Map<String, long[]> playback = new HashMap<>();

        Session(Socket socket) {
            this.socket = socket;
        }

        void start() throws IOException {
            out = socket.getOutputStream();
            final InputStream in = socket.getInputStream();
            Thread reader = new Thread(() -> {
                try {
                    while (open) {
                        Command cmd = mapper.readValue(in, Command.class);
                        if (cmd == null)
                            break;
                        try {
                            handle(cmd);
                        } catch (RuntimeException e) {
                            // a payload that does not convert to its request class is ignored
                        }
                    }
                } catch (Exception e) {
                    // end of stream or a broken document: the client is gone
                } finally {
                    close();
                }
            }, "nms-stand-in-client");
            reader.setDaemon(true);
            reader.start();
        }

        void close() {
            open = false;
            try {
                socket.close();
            } catch (IOException e) {
            }
            synchronized (sessions) {
                sessions.remove(this);
            }
        }

        void send(CommandType type, CommandParameters parameter, Object value) {
            Command cm = new Command();
            cm.CommandType = type;
            cm.Parameter = parameter;
            cm.ParameterValue = value;
            try {
                byte[] bytes = mapper.writeValueAsBytes(cm);
                synchronized (out) {
                    out.write(bytes);
                    out.flush();
                }
            } catch (IOException e) {
                close();
            }
        }

        void answer(CommandParameters parameter, Object value) {
            send(CommandType.Answer, parameter, value);
        }

        <T> T value(Command cmd, Class<T> type) {
            if (cmd.ParameterValue == null)
                return null;
            return mapper.convertValue(cmd.ParameterValue, type);
        }

        void handle(Command cmd) {
            if (cmd.CommandType != CommandType.Question || cmd.Parameter == null)
                return;
            switch (cmd.Parameter) {
                case UserName:
                    userName = String.valueOf(cmd.ParameterValue);
                    return;
                case UserPassword:
                    loggedIn = user.equals(userName) && passwordMD5.equalsIgnoreCase(String.valueOf(cmd.ParameterValue));
                    answer(CommandParameters.LoginInfo, loggedIn);
                    if (loggedIn)
                        startEvents();
                    return;
            }
            if (!loggedIn)
                return;
            StandInData.Cam cam;
            switch (cmd.Parameter) {
                case ServerName:
                    answer(CommandParameters.ServerName, SERVER_NAME);
                    break;
                case ServerVersion:
                    Version v = new Version();
                    v.Major = VERSION_MAJOR;
                    v.Minor = VERSION_MINOR;
                    v.Build = VERSION_BUILD;
                    answer(CommandParameters.ServerVersion, v);
                    break;
                case Time:
                    answer(CommandParameters.Time, new Date());
                    break;
                case DeviceList:
                    answer(CommandParameters.DeviceList, deviceList());
                    break;
                case StreamDescribe:
                    cam = StandInData.cam(String.valueOf(cmd.ParameterValue));
                    if (cam != null)
                        answer(CommandParameters.StreamDescribe, StandInData.describe(cam));
                    break;
                case Picture:
                    PictureRequest pr = value(cmd, PictureRequest.class);
                    cam = pr != null ? StandInData.cam(pr.Path) : null;
                    if (cam != null) {
                        int[] size = StandInData.size(cam, pr.Size);
                        DataPackage dp = new DataPackage();
                        frame(dp, cam, new Date(), size[0], size[1], "HH:mm:ss");
                        answer(CommandParameters.Picture, dp);
                    }
                    break;
                case LiveData:
                    LiveDataRequest lr = value(cmd, LiveDataRequest.class);
                    cam = lr != null ? StandInData.cam(lr.Path) : null;
                    if (cam != null)
                        live(cam, lr);
                    break;
                case PlaybackDaysList:
                    PlaybackRequest dr = value(cmd, PlaybackRequest.class);
                    if (dr != null) {
                        PlaybackDaysListResponse days = new PlaybackDaysListResponse();
                        days.Path = dr.Path;
                        days.Code = PlaybackResponse.PlaybackResponseCode.Ok;
                        days.RecordsDays = StandInData.recordDays(StandInData.cam(dr.Path));
                        answer(CommandParameters.PlaybackDaysList, days);
                    }
                    break;
                case PlaybackRecordsList:
                    PlaybackRecordsListRequest rr = value(cmd, PlaybackRecordsListRequest.class);
                    if (rr != null) {
                        PlaybackRecordsListResponse records = new PlaybackRecordsListResponse();
                        records.Path = rr.Path;
                        records.Code = PlaybackResponse.PlaybackResponseCode.Ok;
                        records.RecordsRange = StandInData.recordRange(StandInData.cam(rr.Path), rr.From, rr.To);
                        answer(CommandParameters.PlaybackRecordsList, records);
                    }
                    break;
                case PlaybackData:
                    PlaybackDataRequest pd = value(cmd, PlaybackDataRequest.class);
                    cam = pd != null ? StandInData.cam(pd.Path) : null;
                    if (cam != null)
                        playback(cam, pd);
                    break;
                case LogRequest:
                    LogRequest lq = value(cmd, LogRequest.class);
                    if (lq != null)
                        answer(CommandParameters.LogDataTable, StandInData.logTable(lq));
                    break;
                case PTZCommand:
                    PTZPackage ptz = value(cmd, PTZPackage.class);
                    if (ptz != null) {
                        synchronized (ptzCommands) {
                            ptzCommands.add(ptz);
                        }
                        System.out.println(String.format("NMS stand-in PTZ: %s X=%d Y=%d Z=%d %s %s %s", ptz.Path,
                                ptz.X, ptz.Y, ptz.Z, ptz.FunctionMain, ptz.Function, Arrays.toString(ptz.Param)));
                    }
                    break;
                default:
                    break;
            }
        }

        ServerDeviceList deviceList() {
            ServerDeviceList dl = new ServerDeviceList();
            dl.NmsVersion = VERSION_MAJOR;
            dl.NmsSubVersion = VERSION_MINOR;
            dl.RevisionNr = VERSION_BUILD;
            dl.NMSid = StandInData.SERVER_NMS_ID;
            dl.StreamsInfo = new ServerStreamInfo[StandInData.CAMS.length];
            for (int i = 0; i < StandInData.CAMS.length; i++)
                dl.StreamsInfo[i] = StandInData.streamInfo(StandInData.CAMS[i]);
            return dl;
        }

        /** Fills a package with an MJPEG frame of the camera at the given time. */
        void frame(DataPackage dp, StandInData.Cam cam, Date time, int width, int height, String timeFormat) {
            dp.Data = StandInData.jpeg(cam, width, height, time, timeFormat);
            dp.FrameType = FrameType.vMJPEG;
            dp.StreamPath = cam.Path;
            dp.TimeStamp = time;
        }

        void startEvents() {
            if (events != null)
                return;
            events = new Thread(() -> {
                long last = System.currentTimeMillis();
                while (open) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        break;
                    }
                    if (loggedIn && System.currentTimeMillis() - last >= eventIntervalMs) {
                        last = System.currentTimeMillis();
                        send(CommandType.Question, CommandParameters.Event, StandInData.event(eventCount++));
                    }
                }
            }, "nms-stand-in-events");
            events.setDaemon(true);
            events.start();
        }

        /** Starts or renews the frame sender of the path. */
        void live(StandInData.Cam cam, LiveDataRequest req) {
            synchronized (live) {
                LiveSender sender = live.get(cam.Path);
                if (sender == null) {
                    sender = new LiveSender(cam);
                    live.put(cam.Path, sender);
                    sender.renew(req);
                    sender.start();
                } else {
                    sender.renew(req);
                }
            }
        }

        /** Sends LiveData frames at the asked FPS until Timeout passes without a new request. */
        class LiveSender extends Thread {
            final StandInData.Cam cam;
            volatile int fps;
            volatile long until;

            LiveSender(StandInData.Cam cam) {
                super("nms-stand-in-live-" + cam.Path);
                this.cam = cam;
                setDaemon(true);
            }

            void renew(LiveDataRequest req) {
                fps = req.FPS > 0 ? req.FPS : 10;
                until = System.currentTimeMillis() + (req.Timeout > 0 ? req.Timeout : 3000);
            }

            @Override
            public void run() {
                while (open) {
                    synchronized (live) {
                        if (System.currentTimeMillis() > until) {
                            live.remove(cam.Path);
                            return;
                        }
                    }
                    LiveDataPackage lp = new LiveDataPackage();
                    frame(lp, cam, new Date(), cam.Width, cam.Height, "HH:mm:ss.SSS");
                    answer(CommandParameters.LiveData, lp);
                    try {
                        Thread.sleep(1000 / fps);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }

        /**
         * Count frames of recorded time from Time on, forward (Playback) or backward
         * (PlaybackReverse); a repeated request with the same Time and direction continues after
         * the last frame sent. PlaybackPause sends nothing and forgets the place.
         */
        void playback(StandInData.Cam cam, PlaybackDataRequest req) {
            if (req.State != ECameraState.Playback && req.State != ECameraState.PlaybackReverse) {
                playback.remove(cam.Path);
                return;
            }
            if (!cam.Rec || req.Time == null)
                return;
            long dir = req.State == ECameraState.Playback ? 1 : -1;
            long[] place = playback.get(cam.Path);
            long start = place != null && place[0] == req.Time.getTime() && place[1] == dir ? place[2] : req.Time.getTime();
            List<Long> times = StandInData.playbackTimes(start, req.Count, dir > 0);
            long next = times.isEmpty() ? start : times.get(times.size() - 1) + dir * StandInData.PLAYBACK_FRAME_MS;
            playback.put(cam.Path, new long[]{req.Time.getTime(), dir, next});
            for (long time : times) {
                PlaybackDataPackage pp = new PlaybackDataPackage();
                frame(pp, cam, new Date(time), 160, 120, "yyyy-MM-dd\nHH:mm:ss.SSS");
                answer(CommandParameters.PlaybackData, pp);
            }
        }
    }
}
