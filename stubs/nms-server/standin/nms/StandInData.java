/*
 * What the stand-in for the NMS video server serves: cameras, records, logs, events and pictures.
 */
package standin.nms;

import aat.pl.nms.Commands.LogRequest;
import aat.pl.nms.Commands.Logs.LogCategory;
import aat.pl.nms.Commands.Logs.LogFilterCamera;
import aat.pl.nms.Commands.Logs.NMSLog;
import aat.pl.nms.Commands.Logs.NMSLogTable;
import aat.pl.nms.Commands.Logs.Priority;
import aat.pl.nms.Commands.RecordInfo;
import aat.pl.nms.Commands.ServerStreamInfo;
import aat.pl.nms.Commands.StreamDescribe;
import aat.pl.nms.Common.ImageSize;
import aat.pl.nms.Common.RecHour;
import aat.pl.nms.Common.RecRange;
import aat.pl.nms.Common.RecSecond;
import aat.pl.nms.Common.VideoCodecType;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;

import de.undercouch.bson4jackson.BsonFactory;
import de.undercouch.bson4jackson.BsonParser;
import de.undercouch.bson4jackson.deserializers.BsonDateDeserializer;
import de.undercouch.bson4jackson.serializers.BsonDateSerializer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * What the NMS stand-in serves, all computed from the clock and the request: its cameras, the
 * records of the recording camera (one flags function), the log rows, the events and the JPEG
 * frames.
 */
public class StandInData {

    static {
        System.setProperty("java.awt.headless", "true");
    }

    /** Days with records, counting today. */
    public static final int RECORD_DAYS = 3;
    /** Time between two playback frames of recorded time. */
    public static final int PLAYBACK_FRAME_MS = 200;
    /** Time between two log rows of one category. */
    public static final long LOG_STEP_MS = 10 * 60 * 1000L;
    /** Application log rows lie this much after the device log rows. */
    public static final long LOG_APP_OFFSET_MS = 5 * 60 * 1000L;
    /** Priorities in the order they take turns, in log rows and events. */
    public static final Priority[] PRIORITIES = {Priority.High, Priority.Medium, Priority.Low};

    /** One camera stream of the stand-in. */
    static class Cam {
        final String Path, Name, PathMain, PathDivision;
        final int NMSId, Width, Height;
        final boolean Ptz, Rec;
        final Color Background;

        Cam(String path, String name, String pathMain, String pathDivision, int nmsId, int width, int height,
            boolean ptz, boolean rec, Color background) {
            Path = path; Name = name; PathMain = pathMain; PathDivision = pathDivision; NMSId = nmsId;
            Width = width; Height = height; Ptz = ptz; Rec = rec; Background = background;
        }
    }

    static final int SERVER_NMS_ID = 1;

    static final Cam[] CAMS = {
        new Cam(NmsServerStandIn.CAM_DUAL_MAIN, NmsServerStandIn.CAM_DUAL_MAIN_NAME, NmsServerStandIn.CAM_DUAL_MAIN,
                NmsServerStandIn.CAM_DUAL_DIV, 11, 640, 480, false, false, new Color(40, 70, 120)),
        new Cam(NmsServerStandIn.CAM_DUAL_DIV, NmsServerStandIn.CAM_DUAL_DIV_NAME, NmsServerStandIn.CAM_DUAL_MAIN,
                NmsServerStandIn.CAM_DUAL_DIV, 12, 320, 240, false, false, new Color(40, 100, 140)),
        new Cam(NmsServerStandIn.CAM_PTZ, NmsServerStandIn.CAM_PTZ_NAME, NmsServerStandIn.CAM_PTZ,
                NmsServerStandIn.CAM_PTZ, 13, 640, 480, true, false, new Color(50, 110, 50)),
        new Cam(NmsServerStandIn.CAM_REC, NmsServerStandIn.CAM_REC_NAME, NmsServerStandIn.CAM_REC,
                NmsServerStandIn.CAM_REC, 14, 640, 480, false, true, new Color(120, 60, 40)),
    };

    /** The cameras log rows and events name: every stream but the division one. */
    static final Cam[] MAIN_CAMS = {CAMS[0], CAMS[2], CAMS[3]};

    static Cam cam(String path) {
        for (Cam c : CAMS)
            if (c.Path.equals(path))
                return c;
        return null;
    }

    /** A mapper configured like the client's (NmsClient). */
    static ObjectMapper newMapper() {
        BsonFactory factory = new BsonFactory();
        factory.disable(JsonParser.Feature.AUTO_CLOSE_SOURCE);
        factory.enable(BsonParser.Feature.HONOR_DOCUMENT_LENGTH);
        ObjectMapper mapper = new ObjectMapper(factory);
        mapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
        mapper.enable(SerializationFeature.WRITE_ENUMS_USING_INDEX);
        mapper.enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL);
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        SimpleModule module = new SimpleModule();
        module.addSerializer(Date.class, new BsonDateSerializer());
        module.addDeserializer(Date.class, new BsonDateDeserializer());
        mapper.registerModule(module);
        return mapper;
    }

    // ---- streams

    static ServerStreamInfo streamInfo(Cam c) {
        ServerStreamInfo si = new ServerStreamInfo();
        si.Path = c.Path;
        si.NMSId = c.NMSId;
        si.OwnerNMSId = SERVER_NMS_ID;
        si.PathMain = c.PathMain;
        si.PathDivision = c.PathDivision;
        si.Description = c.Name;
        si.IsPtzOn = c.Ptz;
        si.IsRecording = c.Rec;
        if (c.Rec) {
            RecordInfo ri = new RecordInfo();
            ri.RecordSpaceSize = 500L * 1024 * 1024 * 1024;
            si.RecordInf = ri;
        }
        return si;
    }

    static StreamDescribe describe(Cam c) {
        StreamDescribe sd = new StreamDescribe();
        sd.Path = c.Path;
        sd.VideoCodec = VideoCodecType.MJPEG;
        sd.VideoWidth = c.Width;
        sd.VideoHeight = c.Height;
        return sd;
    }

    // ---- records

    /** Local midnight of today plus the given number of days. */
    public static Date midnight(int days) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, days);
        return c.getTime();
    }

    /**
     * Record flags (RecSecond bits) of the recording camera at the second holding the given time.
     * Records run from local midnight RECORD_DAYS - 1 days ago up to now, in every even hour of the
     * day: each second written; minutes 10 to 12 with motion; minute 30 with alarm; second 0 of
     * minute 45 with panic. Odd hours and the future have nothing.
     */
    public static int flags(Date time) {
        if (time.getTime() > System.currentTimeMillis() || time.before(midnight(-(RECORD_DAYS - 1))))
            return 0;
        Calendar c = Calendar.getInstance();
        c.setTime(time);
        if (c.get(Calendar.HOUR_OF_DAY) % 2 != 0)
            return 0;
        int minute = c.get(Calendar.MINUTE);
        int f = RecSecond.WRITED;
        if (minute >= 10 && minute <= 12)
            f |= RecSecond.MOTION;
        if (minute == 30)
            f |= RecSecond.ALARM;
        if (minute == 45 && c.get(Calendar.SECOND) == 0)
            f |= RecSecond.PANIC;
        return f;
    }

    static boolean written(long time) {
        return (flags(new Date(time)) & RecSecond.WRITED) != 0;
    }

    /** Local midnights of the days with records (oldest first); none for other cameras. */
    static Date[] recordDays(Cam c) {
        List<Date> days = new ArrayList<>();
        for (int d = -(RECORD_DAYS - 1); c != null && c.Rec && d <= 0; d++) {
            Date day = midnight(d);
            for (int h = 0; h < 24; h++) {
                if (written(day.getTime() + h * 3600 * 1000L)) {
                    days.add(day);
                    break;
                }
            }
        }
        return days.toArray(new Date[0]);
    }

    /** The recorded hours starting between the hour of from and to (a day when to is null). */
    static RecRange recordRange(Cam c, Date from, Date to) {
        RecRange range = new RecRange();
        range.From = from;
        List<RecHour> hours = new ArrayList<>();
        if (c != null && c.Rec && from != null) {
            long start = from.getTime() - Math.floorMod(from.getTime(), 3600 * 1000L);
            long end = to != null ? to.getTime() : from.getTime() + 24 * 3600 * 1000L;
            for (long h = start; h < end; h += 3600 * 1000L) {
                RecHour rh = new RecHour();
                rh.Time = new Date(h);
                boolean any = false;
                for (int s = 0; s < 3600; s++) {
                    rh.Seconds[s] = (byte) flags(new Date(h + s * 1000L));
                    any |= rh.Seconds[s] != 0;
                }
                if (any)
                    hours.add(rh);
            }
        }
        range.Hours = hours.toArray(new RecHour[0]);
        return range;
    }

    /**
     * Times of up to count playback frames from start on, PLAYBACK_FRAME_MS apart going forward
     * (or backward), skipping seconds without records; fewer when the records end.
     */
    static List<Long> playbackTimes(long start, int count, boolean forward) {
        List<Long> res = new ArrayList<>();
        long first = midnight(-(RECORD_DAYS - 1)).getTime();
        long t = start;
        while (res.size() < count && t >= first && t <= System.currentTimeMillis()) {
            if (written(t)) {
                res.add(t);
                t += forward ? PLAYBACK_FRAME_MS : -PLAYBACK_FRAME_MS;
            } else if (forward) {
                t = (Math.floorDiv(t, 1000) + 1) * 1000;
            } else {
                t = Math.floorDiv(t, 1000) * 1000 - PLAYBACK_FRAME_MS;
            }
        }
        return res;
    }

    // ---- logs and events

    /**
     * Log rows between the filter's DateTimeStart and DateTimeEnd (the last day when unset), newest
     * first: device logs at each multiple of LOG_STEP_MS since 1970, application logs
     * LOG_APP_OFFSET_MS later. Row k (the time divided by LOG_STEP_MS) has priority
     * PRIORITIES[k % 3] and camera MAIN_CAMS[(k / 3) % 3]; when the filter lists cameras (DevID),
     * only theirs. StartRecord rows are skipped and at most CountRecord returned.
     */
    static NMSLogTable logTable(LogRequest req) {
        NMSLogTable table = new NMSLogTable();
        boolean app = req.logCategory == LogCategory.ApplicationLogs;
        if (req.logCategory != null && !app && req.logCategory != LogCategory.DeviceLogs)
            return table;
        Date end = req.Filter != null && req.Filter.DateTimeEnd != null ? req.Filter.DateTimeEnd : new Date();
        Date start = req.Filter != null && req.Filter.DateTimeStart != null ? req.Filter.DateTimeStart
                : new Date(end.getTime() - 24 * 3600 * 1000L);
        long offset = app ? LOG_APP_OFFSET_MS : 0;
        int max = req.CountRecord > 0 ? req.CountRecord : 1000;
        int skip = req.StartRecord;
        List<NMSLog> rows = new ArrayList<>();
        for (long k = Math.floorDiv(end.getTime() - offset, LOG_STEP_MS);
             rows.size() < max && k * LOG_STEP_MS + offset >= start.getTime(); k--) {
            Cam c = MAIN_CAMS[(int) ((k / 3) % 3)];
            if (!cameraChosen(req, c))
                continue;
            if (skip-- > 0)
                continue;
            NMSLog log = new NMSLog();
            log.CHANNELNAME = c.Name;
            log.PRIORITY_ID = PRIORITIES[(int) (k % 3)].getValue();
            log.NOTE = app ? "Remote user connected" : "Motion detection";
            log.ADDED = new Date(k * LOG_STEP_MS + offset);
            log.CONFIRMDATE = log.ADDED;
            log.IPADDRESS = "127.0.0.1";
            rows.add(log);
        }
        table.DT = rows.toArray(new NMSLog[0]);
        return table;
    }

    private static boolean cameraChosen(LogRequest req, Cam c) {
        if (req.Filter == null || req.Filter.DevID == null || req.Filter.DevID.isEmpty())
            return true;
        for (LogFilterCamera fc : req.Filter.DevID)
            if (fc.deviceID == SERVER_NMS_ID && fc.objectId == c.NMSId)
                return true;
        return false;
    }

    /**
     * Event n as a TransportLog map: camera MAIN_CAMS[n % 3], priority PRIORITIES[n % 3], motion
     * detection, now. Priority goes as the int code CurrentLog's setter takes.
     */
    static Map<String, Object> event(int n) {
        Map<String, Object> log = new LinkedHashMap<>();
        log.put("Id", n + 1);
        log.put("Priority", PRIORITIES[n % 3].getValue());
        log.put("Name", "Motion detection");
        log.put("ChannelName", MAIN_CAMS[n % 3].Name);
        log.put("Date", new Date());
        Map<String, Object> transport = new LinkedHashMap<>();
        transport.put("Log", log);
        return transport;
    }

    // ---- pictures

    static int[] size(Cam c, ImageSize size) {
        if (size != null) {
            switch (size) {
                case QCIF:
                    return new int[]{176, 144};
                case QVGA:
                    return new int[]{320, 240};
                case VGA:
                    return new int[]{640, 480};
            }
        }
        return new int[]{c.Width, c.Height};
    }

    /** A JPEG of the camera's colour with its name and the time (one line per line break) written on it. */
    static byte[] jpeg(Cam c, int width, int height, Date time, String timeFormat) {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(c.Background);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.WHITE);
        int fontSize = Math.max(8, height / 10);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, fontSize));
        g.drawString(c.Name, fontSize / 2, fontSize + fontSize / 2);
        String[] lines = new SimpleDateFormat(timeFormat).format(time).split("\n");
        for (int i = 0; i < lines.length; i++)
            g.drawString(lines[i], fontSize / 2, height - fontSize / 2 - (lines.length - 1 - i) * (fontSize + 2));
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return out.toByteArray();
    }
}
