/*
 * Keeps one client connection to a remote server and mirrors that server's stream list, time,
 * version, logs and media data into local objects. Connect builds an NmsClient, logs in with the
 * user name and MD5 password, and then starts a one-second ConnectionTask timer. The timer keeps
 * asking the server for its time, its device list, live data and pictures for each stream. Answers
 * come back through MessageReceived and are routed by parameter to Receive/Recive handlers, which
 * update the device state, the Streams list, its path-keyed streamsDictionary and each stream's
 * frames or playback. The client, state and both stream collections are shared by the caller of
 * Connect, the timer thread and the client's callbacks.
 */
package aat.pl.nms.Device;

import Enums.PTZcameraFunction;
import Enums.PTZfunctionMain;

import aat.pl.nms.Commands.Command;
import aat.pl.nms.Commands.CommandParameters;
import aat.pl.nms.Commands.CommandType;
import aat.pl.nms.Commands.DataPackage;
import aat.pl.nms.Commands.LiveDataPackage;
import aat.pl.nms.Commands.LiveDataRequest;
import aat.pl.nms.Commands.LogRequest;
import aat.pl.nms.Commands.Logs.NMSLogTable;
import aat.pl.nms.Commands.Logs.Priority;
import aat.pl.nms.Commands.Logs.TransportLog;
import aat.pl.nms.Commands.PTZPackage;
import aat.pl.nms.Commands.PictureRequest;
import aat.pl.nms.Commands.PlaybackDataPackage;
import aat.pl.nms.Commands.PlaybackDataRequest;
import aat.pl.nms.Commands.PlaybackDaysListResponse;
import aat.pl.nms.Commands.PlaybackRecordsListRequest;
import aat.pl.nms.Commands.PlaybackRecordsListResponse;
import aat.pl.nms.Commands.PlaybackRequest;
import aat.pl.nms.Commands.ServerDeviceList;
import aat.pl.nms.Commands.ServerIOList;
import aat.pl.nms.Commands.ServerStreamInfo;
import aat.pl.nms.Commands.StreamDescribe;
import aat.pl.nms.Common.ImageSize;
import aat.pl.nms.Common.RecHour;
import aat.pl.nms.Common.Version;
import aat.pl.nms.Common.VideoCodecType;
import aat.pl.nms.MainActivity;
import aat.pl.nms.Net.NmsClient;
import aat.pl.nms.R;
import aat.pl.nms.Root;
import aat.pl.nms.Tools;

import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@JsonPropertyOrder({ "enabled", "name", "address","port","userName","passwordMD5","Streams" })
public class NmsDevice implements NmsClient.IConnection  {

    private String Address = "127.0.0.1";
    private int Port = 555;
    private String UserName = "root";
    // Plain password as entered; only its MD5 form is sent at login, and getPassword is ignored
    // for JSON so only passwordMD5 is saved.
    private String Password = "****";
    // When empty, Connect derives it from Password through setPassword before logging in.
    private String PasswordMD5 = "";

    private String Name;
    private boolean Enabled = true;
    // Path-keyed lookup used by every receive handler and must hold the same streams as Streams;
    // AddNewStream and RemoveStream update both, and InitializeConfiguration rebuilds it when
    // Streams was filled some other way.
    LinkedHashMap<String,NmsStream> streamsDictionary = new LinkedHashMap<>();
    public List<NmsStream> Streams  = new ArrayList<>();
    // Builds a new list of the streams that are not preview streams, keeping the order of Streams.
    public List<NmsStream> getMainStreams()
    {
        List<NmsStream> listMain = new ArrayList<>();
        for(NmsStream nmsStream : Streams)
        {
            if (!nmsStream.isPreviewStream())
                listMain.add(nmsStream);
        }
        return listMain;
    }
    public boolean DisplayPreviewGrid;


    private Date ServerTime;
    private Version ServerVersion;
    // Cleared by Connect before login and set by ReciveLoginInfo whenever any LoginInfo answer
    // arrives, whether it accepts or refuses the login; Connect polls it to end its waits.
    private boolean IsAnswerFromServer;
    // Changed only when a device list reports a positive id, so a zero or negative id keeps the
    // previous value.
    private int RemoteNMSid;
    private String  Message;
    // Null while disconnected; Connect creates it, and Disconnect or a refused login stops it and
    // sets it back to null.
    private NmsClient client;

    // Last device list answer; UpdateStreams reads it, so it must be set before that call, as
    // ReciveDeviceList does.
    private ServerDeviceList StreamListFromServer;
    private ServerIOList RecivedServerIOList;

    private DeviceIPState state;



    // A device whose state was never set reads as Disconnected.
    @JsonIgnore
    public DeviceIPState getState()
    {
        if (state == null) return DeviceIPState.Disconnected;
        else return state;

    }
    // Acts only on a real change, so the authorization-failed message with the device URL is shown
    // once per switch into AuthenticationFailed, not on every repeated refusal.
    void setState(DeviceIPState state)
    {
        if (this.state != state)
        {
            this.state = state;

            if (state == DeviceIPState.AuthenticationFailed)
                Tools.ShowMessage(String.format("%s\n%s", MainActivity.Instance.getResources().getText(R.string.authorization_failed),this.getURL()));
            Log.d("NmsDevice", "State: " + state);
        }
    }


    public NmsDevice()
    {

    }
    // Blocks the caller with sleeps for up to about six seconds while it waits for the client and
    // the login answer; ConnectAsync runs it on a pool thread. A call made while the device is
    // already Connected or Connecting returns true at once without waiting.
    public boolean Connect()
    {
        if (getState() == DeviceIPState.Connected || getState() == DeviceIPState.Connecting)
            return true;
        InetAddress netAddr = null;

        // The whole setup runs under this device's monitor, so two Connect calls on one device
        // cannot build two clients at the same time.
        synchronized (this)
        {


            if (client != null)
            {

                // A client that exists but is not ready is torn down through Disconnect, which
                // also nulls client, so the block below builds a new one.
                if (client.IsReady() == false)
                {
                    Disconnect();
                }
            }

            try
            {

                if (client == null)
                {

                    setState(DeviceIPState.Connecting);

                    try {
                        // Resolves a host name to an address; a failed lookup is only printed,
                        // leaves netAddr null and ends the attempt below as Disconnected.
                        netAddr = InetAddress.getByName(Address);
                    } catch (UnknownHostException e1) {
                        e1.printStackTrace();
                    }

                    if (netAddr == null)
                    {
                        setState(DeviceIPState.Disconnected);
                        return false;
                    }
                    client = new NmsClient(netAddr.getHostAddress(), Port, this);
                    client.Run();
                }



                // One start time covers both limits: 3000 ms for the client to become ready and
                // 6000 ms in total for the login answer.
                long startTime = System.currentTimeMillis();
                while (client.IsReady() == false)
                {
                    if (System.currentTimeMillis() - startTime > 3000)
                    {
                        setState(DeviceIPState.Disconnected);
                        return false;
                    }


                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Cleared before the login is sent, so only a LoginInfo answer to this attempt can
                // end the waits below.
                setIsAnswerFromServer(false);
                Command cmd = new Command();
                cmd.CommandType = CommandType.Question;

                if (PasswordMD5 == null || PasswordMD5.isEmpty())
                {
                    setPassword(Password);
                }
                // Sends the login at most twice. Each round reuses one Command, first with the
                // user name and then with the MD5 password, waits 500 ms and stops early once an
                // answer has arrived, so this loop takes about 0.5 to 1 s.
                int count = 2;
                String passwordMD5 = PasswordMD5;
                while (count >= 1)
                {
                    cmd.Parameter = CommandParameters.UserName;
                    cmd.ParameterValue = UserName;
                    client.SendMessage(cmd);
                    cmd.Parameter = CommandParameters.UserPassword;
                    cmd.ParameterValue = passwordMD5;
                    client.SendMessage(cmd);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    count--;
                    if (isIsAnswerFromServer()) break;
                }
                // The server name is asked for whether or not a login answer came, and
                // ReceiveServerName stores it as Name.
                SendAskServerName();
                // Waits in 100 ms steps until an answer arrives or 6000 ms have passed since
                // startTime. For example, if the client was ready after 200 ms and both login
                // rounds ran (1000 ms), this loop can wait about 4800 ms more.
                while (isIsAnswerFromServer() == false)
                {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (System.currentTimeMillis() - startTime > 6000)
                    {
                        break;
                    }
                }
                if (state != DeviceIPState.Connecting)
                {
                    // The login was refused or the link lost meanwhile: the client is stopped, so
                    // the next Connect starts afresh, and the state is kept for the screens that
                    // show it.
                    client.Stop();
                    client = null;
                    return false;
                }
                setState(DeviceIPState.Connected);
            } catch (Exception e) {
                e.printStackTrace();
                this.Disconnect();
                return false;
            }
            // The state has already been set to Connected here; without a login answer within the
            // time limit, Disconnect moves it straight back to Disconnected.
            if (isIsAnswerFromServer() == false)
            {
                this.Disconnect();
                return false;
            }


            // Only one poller exists per connection; Disconnect cancels it and nulls it, so the
            // next successful Connect starts a fresh timer that first runs at once and then every
            // 1000 ms.
            if (this.timerWork == null)
            {
                timerWork = new Timer();
                ConnectionTask ct = new ConnectionTask();
                timerWork.schedule(ct,0,1000);
            }
            return true;
        }

    }

    // Works with a null timer or client and always ends in Disconnected, so it can be called
    // repeatedly and also serves as the reset step inside Connect.
    public void Disconnect()
    {
        if (this.timerWork != null) timerWork.cancel();
        this.timerWork = null;
        if (client != null)
            client.Stop();
        this.client = null;
        setState(DeviceIPState.Disconnected);
    }

    // Reads the raw field, so a state that was never set counts as not connected.
    public boolean IsConnected()
    {
        if (state == DeviceIPState.Connected) return true;
        else return false;
    }

    // Makes Streams match StreamListFromServer in three passes: it drops local streams whose path
    // the server no longer lists, adds the server paths that are missing, then refreshes every
    // matched stream. For example, local A, B, C against server B, C, D first removes A, then the
    // sizes differ (2 against 3) so D is added, and finally B, C and D are updated. Because the
    // links are updated last, preview and main links can point to streams added in the same pass.
    protected  void UpdateStreams()
    {
        List<NmsStream> streamsToDelete = new ArrayList<>();
        for(NmsStream nmsStream : Streams)
        {
            boolean isFound = false;
            for(ServerStreamInfo serverStreamInfo : StreamListFromServer.StreamsInfo)
            {
                if (nmsStream.getPath().equals(serverStreamInfo.Path))
                {
                    isFound = true;
                    break;
                }
            }
            if (isFound == false)
            {
                streamsToDelete.add(nmsStream);
            }
        }
        // Removal is done after the scan because changing Streams while iterating it with for-each
        // would throw ConcurrentModificationException.
        for(NmsStream nmsStream : streamsToDelete)
        {
            RemoveStream(nmsStream);
        }
        // After the removals every local path is also on the server, so equal sizes mean that
        // nothing is missing and the add pass can be skipped.
        if (Streams.size() != StreamListFromServer.StreamsInfo.length)
        {
            for(ServerStreamInfo serverStreamInfo : StreamListFromServer.StreamsInfo)
            {
                boolean isFound = false;
                for(NmsStream stream : Streams)
                {
                    if(stream.getPath().equals(serverStreamInfo.Path))
                    {
                        isFound = true;
                        break;
                    }
                }
                if (!isFound)
                {
                    AddNewStream(serverStreamInfo);
                }
            }
        }

        for(ServerStreamInfo serverStreamInfo : StreamListFromServer.StreamsInfo)
        {
            NmsStream nmsStream = null;
            for(NmsStream stream : Streams)
            {
                if (stream.getPath().equals(serverStreamInfo.Path))
                {
                    nmsStream = stream;
                    break;
                }

            }
            if (nmsStream !=null)
            {
                UpdateStream(nmsStream,serverStreamInfo);
            }
        }
    }
    // Copies the server's view into an existing stream. A description replaces the name only when
    // it is non-null and differs from the path, so a stream keeps its current name when the server
    // only repeats the path.
    protected void UpdateStream(NmsStream nmsStream, ServerStreamInfo serverStreamInfo)
    {
        if (serverStreamInfo.Description != null && serverStreamInfo.Description.equals(serverStreamInfo.Path) == false)
            nmsStream.setName(serverStreamInfo.Description);

        nmsStream.setPathDivision(serverStreamInfo.PathDivision);
        nmsStream.setRemoteRecordInfo(serverStreamInfo.RecordInf);
        // Fisheye parameters are cleared when the server reports a normal camera, so stale values
        // do not survive a change of camera type.
        if (serverStreamInfo.IsFisheye())
        {
            nmsStream.setFisheyeParams(serverStreamInfo.FisheyeParams);
        }
        else
            {
            nmsStream.setFisheyeParams(null);
        }
        nmsStream.setRecording(serverStreamInfo.IsRecording);
        nmsStream.setMotion(serverStreamInfo.IsMotion);
        nmsStream.setEnabledPtz(serverStreamInfo.IsPtzOn);
        nmsStream.setRemoteStreamId(serverStreamInfo.NMSId);
        nmsStream.setRemoteOwnerNMSid(serverStreamInfo.OwnerNMSId);

        // If PathDivision names a different path, this stream is the main one and is linked to its
        // preview; otherwise, if PathMain names a different path, it is the preview and is linked
        // to its main stream; otherwise both links are cleared. GetStreamByPath gives null for a
        // path that is not known locally, which leaves that link empty.
        if (serverStreamInfo.PathDivision != null && serverStreamInfo.PathDivision.equals(serverStreamInfo.Path) == false)
        {
            NmsStream streamPreview = GetStreamByPath(serverStreamInfo.PathDivision);
            nmsStream.setStreamPreview(streamPreview);
            nmsStream.setStreamMain(null);
        }
        else if (serverStreamInfo.PathMain != null && serverStreamInfo.PathMain.equals(serverStreamInfo.Path) == false)
        {
            NmsStream streamMain = GetStreamByPath(serverStreamInfo.PathMain);
            nmsStream.setStreamPreview(null);
            nmsStream.setStreamMain(streamMain);
        }
        else {
            nmsStream.setStreamPreview(null);
            nmsStream.setStreamMain(null);
        }

    }


    // Removes the stream from both collections so that lookups by path stop finding it.
    public void RemoveStream(NmsStream nmsStream)
    {
        Streams.remove(nmsStream);
        streamsDictionary.remove(nmsStream.getPath());
    }

    // Creates a stream with only its path, division, name, record info and ids; when called from
    // UpdateStreams, the third pass then fills in fisheye, recording, motion, PTZ and the
    // preview/main links.
    public void AddNewStream(ServerStreamInfo serverStreamInfo)
    {



        // Writes an empty description back into the server object, so the name falls back to the
        // path here and UpdateStream later leaves that name alone.
        if (serverStreamInfo.Description == null)
            serverStreamInfo.Description = "";
        NmsStream nmsStream = new NmsStream(this);

        nmsStream.setPath(serverStreamInfo.Path);
        nmsStream.setPathDivision(serverStreamInfo.PathDivision);
        nmsStream.setName(serverStreamInfo.Description.isEmpty()?serverStreamInfo.Path :serverStreamInfo.Description);
        nmsStream.setRemoteRecordInfo(serverStreamInfo.RecordInf);

        nmsStream.setRemoteOwnerNMSid(serverStreamInfo.OwnerNMSId);
        nmsStream.setRemoteStreamId(serverStreamInfo.NMSId);
        Streams.add(nmsStream);
        streamsDictionary.put(nmsStream.getPath(),nmsStream);
    }


    // Non-null exactly while a ConnectionTask is scheduled by Connect.
    private Timer timerWork;
    // Returns null for a path that has no entry in the map; every receive handler checks for this
    // and drops data for unknown streams.
    public NmsStream GetStreamByPath(String path)
    {
        return streamsDictionary.get(path);
    }

    // Routes an Answer by its parameter; parameters not listed are ignored. The null check is
    // needed because a switch on a null enum throws NullPointerException.
    private void IsAnswer(Command cm)
    {

        if (cm.Parameter == null) return;

        switch (cm.Parameter)
        {
            case Time:
                ReciveTimeServer(cm);
                break;
            case LoginInfo:
                ReciveLoginInfo(cm);
                break;
            case DeviceList:
                ReciveDeviceList(cm);
                break;
            case IOList:
                ReciveIOList(cm);
                break;
            case Picture:
                ReceivePicture(cm);
                break;
            case LiveData:
                ReceiveLiveData(cm);
                break;
            case PlaybackData:
                ReceivePlaybackData(cm);
                break;
            case ServerVersion:
                ReceiveServerVersion(cm);
                break;
            case LogDataTable:
                ReceiveLogDataTable(cm);
                break;
            case StreamDescribe:
                ReceiveStreamDescribe(cm);
                break;
            case ServerName:
                ReceiveServerName(cm);
                break;
            case PlaybackDaysList:
                ReceivePlaybackDaysList(cm);
                break;
            case PlaybackRecordsList:
                ReceivePlaybackRecordsList(cm);
                break;
        }

    }

    // Stores the received table in the shared MainActivity field, stamps each row with this
    // device's address, appends the rows to the shared LogList and updates the remote log
    // timestamp. Rows are appended, so repeated answers add up in LogList. Any failure, such as a
    // value of the wrong type, is printed and ignored.
    private void ReceiveLogDataTable(Command cm)
    {
        try {
            if (MainActivity.LogList == null) MainActivity.LogList = new ArrayList<>();

            MainActivity.logTableReceivedFromServer = (NMSLogTable) cm.ParameterValue;
            for (int i=0;i< MainActivity.logTableReceivedFromServer.DT.length;i++)
            {
                MainActivity.logTableReceivedFromServer.DT[i].SERVERADDRESS = Address;
            }
            for (int i=0;i<MainActivity.logTableReceivedFromServer.DT.length;i++)
            {
                MainActivity.LogList.add(MainActivity.logTableReceivedFromServer.get(i));
            }
            MainActivity.remotelogTimeStamp = Calendar.getInstance();

        }catch (Exception e) {e.printStackTrace();}
    }


    InetAddress netAddr;

    // Time of the last 500, 2000 and 5000 ms ticks of ConnectionTask, checked against
    // Tools.IsTimeout on each run.
    long time500;
    private long time2000;
    private long time5000;




    void ReciveTimeServer(Command cm)
    {
        if (cm.Parameter != CommandParameters.Time) return;
        if (cm.ParameterValue instanceof Date)
        {
            setServerTime((Date)cm.ParameterValue);
        }
    }
    // Any LoginInfo answer ends Connect's wait. A String is kept as Message, and a Boolean false
    // marks AuthenticationFailed, which also makes Connect stop the client. Any other answer asks
    // at once for the server version and the device list, so the first stream list comes from the
    // login and not from the timer.
    void ReciveLoginInfo(Command cm)
    {
        if (cm.Parameter != CommandParameters.LoginInfo) return;
        setIsAnswerFromServer(true);
        if (cm.ParameterValue instanceof String)
            Message = (String)cm.ParameterValue;
        else if (cm.ParameterValue instanceof Boolean)
        {
            if ((boolean)cm.ParameterValue == false) setState(DeviceIPState.AuthenticationFailed);
        }
        if (this.getState() != DeviceIPState.AuthenticationFailed)
        {
            SendAskServerVersion();
            SendAskChannellList();
        }
    }
    void ReceiveServerVersion(Command cm)
    {

        if (cm.Parameter != CommandParameters.ServerVersion) return;
        if (cm.ParameterValue instanceof Version)
        {
            setServerVersion((Version)cm.ParameterValue);
        }
    }
    // Stores the list and syncs Streams from it. An error while syncing is printed but does not
    // stop the rest, and if no ServerVersion answer has come yet, a version is built from the
    // list's version fields. The IO list is requested after every DeviceList answer, even one
    // whose value is of the wrong type.
    void ReciveDeviceList(Command cm)
    {
        if (cm.Parameter != CommandParameters.DeviceList) return;

        if (cm.ParameterValue instanceof ServerDeviceList)
        {
            StreamListFromServer = (ServerDeviceList)cm.ParameterValue;
            if (StreamListFromServer.NMSid >0)
                RemoteNMSid = StreamListFromServer.NMSid;
            try
            {
                UpdateStreams();
            }catch (Exception e){e.printStackTrace();}

            if (ServerVersion == null)
            {
                Version v = new Version();
                v.Major = StreamListFromServer.NmsVersion;
                v.Minor = StreamListFromServer.NmsSubVersion;
                v.Build = StreamListFromServer.RevisionNr;
                setServerVersion(v);
            }
        }
        SendAskIOList();

    }
    void ReciveIOList(Command cm)
    {
        if (cm.Parameter != CommandParameters.IOList) return;
        if (cm.ParameterValue instanceof ServerIOList)
        {
            RecivedServerIOList = (ServerIOList) cm.ParameterValue;
        }
    }

    // Keeps the picture as the stream's last frame; pictures for paths that are not known locally
    // are dropped.
    void ReceivePicture(Command cm)
    {
        if (cm.ParameterValue instanceof DataPackage)
        {
            DataPackage dataPackage = (DataPackage)cm.ParameterValue;
            NmsStream nmsStream = GetStreamByPath(dataPackage.StreamPath);
            if (nmsStream != null)
            {
                nmsStream.setLastFrame(dataPackage);
            }
        }
    }
    // Live data goes into the matching stream's data queue through AddDataPackage; data for
    // unknown paths is dropped.
    void ReceiveLiveData(Command cm)
    {
        if (cm.ParameterValue instanceof LiveDataPackage)
        {
            LiveDataPackage liveDataPackage = (LiveDataPackage)cm.ParameterValue;
            NmsStream nmsStream = GetStreamByPath(liveDataPackage.StreamPath);
            if (nmsStream != null)
            {
                nmsStream.AddDataPackage(liveDataPackage);
            }
        }
    }

    // Playback data reaches a stream only while that stream has a playback stream; otherwise the
    // package is dropped.
    void ReceivePlaybackData(Command cm)
    {
        if (cm.ParameterValue instanceof PlaybackDataPackage)
        {
            PlaybackDataPackage playbackDataPackage = (PlaybackDataPackage) cm.ParameterValue;
            NmsStream nmsStream = GetStreamByPath(playbackDataPackage.StreamPath);
            if (nmsStream != null)
            {
                PlaybackStream playbackStream = nmsStream.getStreamPlayback();
                if (playbackStream != null)
                {
                    playbackStream.AddDataPackageToPrebuffer(playbackDataPackage);
                }
            }
        }
    }

    // Logs the count followed by each recorded day, as in "2 ,<day> ,<day>", then gives the days
    // to the playback stream. A response without a day array is ignored.
    void ReceivePlaybackDaysList(Command cm)
    {
        if (cm.ParameterValue instanceof PlaybackDaysListResponse)
        {
            PlaybackDaysListResponse playbackDaysListResponse = (PlaybackDaysListResponse) cm.ParameterValue;
            NmsStream nmsStream = GetStreamByPath(playbackDaysListResponse.Path);
            if (nmsStream != null)
            {
                PlaybackStream playbackStream = nmsStream.getStreamPlayback();
                if (playbackStream != null)
                {
                    if (playbackDaysListResponse.RecordsDays != null)
                    {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append(String.format("%d", playbackDaysListResponse.RecordsDays.length));
                        for (Date d:playbackDaysListResponse.RecordsDays)
                        {
                            stringBuilder.append(" ,");
                            stringBuilder.append(Tools.DateTimeToString(d));
                        }
                        Log.d("Playback", stringBuilder.toString());

                        playbackStream.OnReceiveDaysList(playbackDaysListResponse.RecordsDays);
                    }

                }
            }
        }
    }
    // Logs the start of the range and the number of hours, then the hour of day of each recorded
    // hour in the device's default time zone, for example "<from> hours:3 ,8 ,9 ,10". The range is
    // then passed to the playback stream.
    void ReceivePlaybackRecordsList(Command cm)
    {
        if (cm.ParameterValue instanceof PlaybackRecordsListResponse)
        {
            PlaybackRecordsListResponse playbackRecordsListResponse = (PlaybackRecordsListResponse) cm.ParameterValue;
            NmsStream nmsStream = GetStreamByPath(playbackRecordsListResponse.Path);
            if (nmsStream != null)
            {
                PlaybackStream playbackStream = nmsStream.getStreamPlayback();
                if (playbackStream != null)
                {
                    if (playbackRecordsListResponse.RecordsRange != null)
                    {

                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append(String.format("%s hours:%d", Tools.DateTimeToString(playbackRecordsListResponse.RecordsRange.From), playbackRecordsListResponse.RecordsRange.Hours.length));
                        Calendar calendar = Calendar.getInstance();

                        for (RecHour rh:playbackRecordsListResponse.RecordsRange.Hours)
                        {

                            calendar.setTime(rh.Time);
                            stringBuilder.append(" ,");
                            stringBuilder.append(String.format("%d", calendar.get(Calendar.HOUR_OF_DAY)));
                        }
                        Log.d("Playback", stringBuilder.toString());

                        playbackStream.OnReceiveRecordsInfo(playbackRecordsListResponse.RecordsRange);
                    }

                }
            }
        }
    }

    // While a stream has a playback stream, the describe answer goes only to that playback stream,
    // so the live stream's parameters are not changed by it.
    void ReceiveStreamDescribe(Command cm)
    {
        if (cm.ParameterValue instanceof StreamDescribe)
        {
            StreamDescribe streamDescribe = (StreamDescribe) cm.ParameterValue;
            NmsStream nmsStream = GetStreamByPath(streamDescribe.Path);
            if (nmsStream != null)
            {
                PlaybackStream playbackStream = nmsStream.getStreamPlayback();
                if (playbackStream != null)
                {
                    playbackStream.setStreamParameters(streamDescribe);
                }
                else
                {
                    nmsStream.setStreamParameters(streamDescribe);
                }
            }
        }
    }
    // Replaces Name with the server's own name, so after a connect toString and the saved "name"
    // show the server's name rather than the one entered.
    void ReceiveServerName(Command cm)
    {
        if (cm.ParameterValue instanceof String)
        {
            Name = (String)cm.ParameterValue;
        }
    }

    // Expects client to be set. The ask time is recorded only when the request is actually sent,
    // and ConnectionTask uses it to ask again once 3000 ms have passed.
    public boolean SendAskChannellList()
    {
        Command cm = new Command();
        cm.CommandType = CommandType.Question;
        cm.Parameter = CommandParameters.DeviceList;
        if (client.IsReady())
        {
            client.SendMessage(cm);
            timeAskStreamsInfo = System.currentTimeMillis();
            return  true;
        }
        else return false;
    }
    protected boolean SendAskServerVersion()
    {
        Command cm = new Command();
        cm.CommandType = CommandType.Question;
        cm.Parameter = CommandParameters.ServerVersion;
        if (client.IsReady())
        {
            client.SendMessage(cm);
            return true;
        }
        return false;
    }

    private void SendAskIOList()
    {
        Command cm = new Command();
        cm.CommandType = CommandType.Question;
        cm.Parameter = CommandParameters.IOList;
        if (client.IsReady())
        {
            client.SendMessage(cm);
        }
    }
    // Sent on every timer run without checking that the client is ready.
    private void SendAskTime()
    {
        Command cm = new Command();
        cm.CommandType = CommandType.Question;
        cm.Parameter = CommandParameters.Time;
        client.SendMessage(cm);
    }
    // The size comes from the stream's current maximum image size, which ConnectionTask resets to
    // the minimum when the stream is not being watched.
    private void SendAskCurrentPicture(String streamPath, ImageSize imageSize)
    {

        Command cm = new Command();
        cm.CommandType = CommandType.Question;
        cm.Parameter = CommandParameters.Picture;
        PictureRequest pr = new PictureRequest();
        pr.Path = streamPath;
        pr.Size = imageSize;
        cm.ParameterValue = pr;

        client.SendMessage(cm);
    }
    // ConnectionTask passes 3000 as the timeout and 0 or 3 as the FPS value.
    private void SendAskLiveData(String path, int timeout, int fps)
    {
        Command cm = new Command();
        cm.CommandType = CommandType.Question;
        cm.Parameter = CommandParameters.LiveData;
        LiveDataRequest ldr = new LiveDataRequest();
        ldr.Path = path;
        ldr.Timeout = timeout;
        ldr.FPS = fps;

        cm.ParameterValue = ldr;

        client.SendMessage(cm);
    }

    // Unlike the other requests, the value is the bare path string and not a request object.
    private void SendAskStreamDescribe(String path)
    {
        Command cm = new Command();
        cm.CommandType = CommandType.Question;
        cm.Parameter = CommandParameters.StreamDescribe;
        cm.ParameterValue = path;
       client.SendMessage(cm);

    }

    private void SendAskServerName()
    {
        Command cm = new Command();
        cm.CommandType = CommandType.Question;
        cm.Parameter = CommandParameters.ServerName;
       client.SendMessage(cm);
    }



    // Only the first int array of the varargs is sent; any further arrays are ignored. The send
    // runs through AsyncTask.execute, which uses the serial executor, so PTZ, playback and log
    // requests go out in the order they were made.
    public void SendPTZCommand(String streamPath, int x, int y, int z,  PTZfunctionMain  functionMain, PTZcameraFunction functionCamera, int[]...data)
    {
        Command cm = new Command();
        cm.CommandType = CommandType.Question;
        cm.Parameter = CommandParameters.PTZCommand;
        if (data == null || data.length == 0)
            cm.ParameterValue = new PTZPackage(streamPath,x,y,z,functionMain,functionCamera,null);
        else  cm.ParameterValue = new PTZPackage(streamPath,x,y,z,functionMain,functionCamera,data[0]);

        new SendMessageAsyncTask().execute(cm);
    }

    protected void SendAskPlayback(PlaybackDataRequest playbackDataRequest)
    {
        Command cm = new Command();
        cm.CommandType = CommandType.Question;
        cm.Parameter = CommandParameters.PlaybackData;
        cm.ParameterValue = playbackDataRequest;
        new SendMessageAsyncTask().execute(cm);
    }

    // Sends on the calling thread and returns what SendMessage reports, unlike the queued PTZ,
    // playback and log requests.
    protected boolean SendAskPlaybackDaysRecords(PlaybackRequest playbackRequest)
    {
        Command cm = new Command();
        cm.CommandType = CommandType.Question;
        cm.Parameter = CommandParameters.PlaybackDaysList;
        cm.ParameterValue = playbackRequest;
        return  client.SendMessage(cm);
    }
    protected boolean SendAskPlaybackRecordsDetails(PlaybackRecordsListRequest playbackRecordsListRequest)
    {
        Command cm = new Command();
        cm.CommandType = CommandType.Question;
        cm.Parameter = CommandParameters.PlaybackRecordsList;
        cm.ParameterValue = playbackRecordsListRequest;
        return  client.SendMessage(cm);
    }

    public void SendLogRequest(LogRequest logRequest)
    {
        Command cm = new Command();
        cm.CommandType = CommandType.Question;
        cm.Parameter = CommandParameters.LogRequest;
        cm.ParameterValue = logRequest;

        new SendMessageAsyncTask().execute(cm);
    }

    // Reads the client field when the task runs, not when it is queued; any exception is printed
    // and the task reports false, and that result is not used.
    private class SendMessageAsyncTask extends AsyncTask<Command, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(Command... params)
        {
            try {
                client.SendMessage(params[0]);
                return  true;
            }catch (Exception e){e.printStackTrace();}
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean)
        {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

    }



    // Callback from the client for each decoded command: Answers go to IsAnswer, Questions started
    // by the server go to IsQuestion, and other types are ignored.
    @Override
    public void MessageReceived(Command cm) {
        switch (cm.CommandType)
        {
            case Answer:
                IsAnswer(cm);
                break;
            case Question:
                IsQuestion(cm);
                break;
        }
    }

    // Only server events are handled; every other parameter is ignored.
    private void IsQuestion(Command cm)
    {
        switch (cm.Parameter)
        {
            case Event:
                ReceiveEvent(cm);
                break;

        }



    }

    // Keeps an event only if its priority is enabled in the settings and puts it first, so the
    // list is newest-first. The trim loop leaves fewer entries than CurrentLogCount; for example,
    // with a count of 50, a 50th entry removes index 49 and leaves 49. The Ip is set on the same
    // object after it is inserted, so the stored entry carries this device's address. All errors
    // are silently ignored.
    private void ReceiveEvent(Command cm)
    {
       try {
           if (cm.ParameterValue instanceof TransportLog)
           {
               if (((TransportLog) cm.ParameterValue).Log.Priority == Priority.High && Root.Settings.CurrentLogPriorityHi ||
                       ((TransportLog) cm.ParameterValue).Log.Priority == Priority.Medium && Root.Settings.CurrentLogPriorityMed ||
                       ((TransportLog) cm.ParameterValue).Log.Priority == Priority.Low && Root.Settings.CurrentLogPriorityLo) {
                   MainActivity.currentLogList.add(0, (TransportLog) cm.ParameterValue);

                   while (MainActivity.currentLogList.size() >= Root.Settings.CurrentLogCount) {
                       MainActivity.currentLogList.remove(Root.Settings.CurrentLogCount - 1);
                   }
                   ((TransportLog) cm.ParameterValue).Ip = Address;
                   MainActivity.logTimeStamp = Calendar.getInstance();

               }
           }

       }catch (Exception e) {}
    }

    // Keeps AuthenticationFailed so the failure stays visible; any other state becomes
    // ConnectionLost, which also makes a Connect that is still waiting stop its client.
    @Override
    public void ConnectionLost() {
        if (this.getState() != DeviceIPState.AuthenticationFailed)
            setState(DeviceIPState.ConnectionLost);
    }
    @JsonIgnore
    public String getURL()
    {
        return String.format("%s:%d",Address,Port);
    }

    @Override
    public String toString()
    {
        if (Name == null || Name.equals("") == true)
        {
            return getURL();
        }
        else return Name;
    }

    // Stores the plain password and its Tools.MD5 hash together, so the two always match.
    public void setPassword(String password)
    {
        this.Password = password;
        setPasswordMD5(Tools.MD5(Password));
    }


    // Links each stream back to this device and rebuilds the path map from Streams, which is
    // needed before the receive handlers can find any stream that was not added by AddNewStream.
    public void InitializeConfiguration()
    {
        for(NmsStream nmsStream : Streams)
        {
            nmsStream.setDevice(this);
            streamsDictionary.put(nmsStream.getPath(),nmsStream);
        }
    }
    // Runs on the Timer's thread every 1000 ms. Each run asks for the server time, asks for the
    // device list again once 3000 ms have passed since the last request, and then for each stream
    // requests live data or pictures and, on 2000 ms ticks, a stream description.
    class ConnectionTask extends TimerTask
    {
        @Override
        public void run() {
            try {
                boolean IsTick500 = false;
                boolean IsTick2000 = false;
                if (Tools.IsTimeout(500, time500)) {
                    time500 = System.currentTimeMillis();
                    IsTick500 = true;
                }

                if (Tools.IsTimeout(2000, time2000)) {
                    time2000 = System.currentTimeMillis();
                    IsTick2000 = true;
                }

                if (Tools.IsTimeout(5000, time5000)) {
                    time5000 = System.currentTimeMillis();
                }

                SendAskTime();

                if (Tools.IsTimeout(3000, timeAskStreamsInfo)) {
                    SendAskChannellList();
                }

                // A copy, as the receive thread may change the list while this runs.
                for (NmsStream nmsStream : new ArrayList<>(Streams)) {

                    // A watched stream with live mode asks for live data on every run, with FPS 3
                    // when only full frames are wanted and 0 otherwise. A watched stream without
                    // live mode resets its FPS counter and requests a picture on 500 ms ticks. A
                    // stream that is not watched drops back to the minimum image size.
                    if (nmsStream.isWatching()) {
                        if (nmsStream.isLiveStreamEnabled()) {
                            int fps = 0;
                            if (nmsStream.isLiveStreamOnlyFullFrames()) {
                                fps = 3;
                            }
                            SendAskLiveData(nmsStream.getPath(), 3000, fps);
                            nmsStream.setTimeLastLiveDataReq(System.currentTimeMillis());
                        } else {
                            nmsStream.ResetFPSCounter();
                            if (IsTick500)
                                nmsStream.RequestLivePicture();
                        }
                    } else {
                        nmsStream.setMaxImageSize(NmsStream.MIN_IMAGE_SIZE);
                    }
                    // Pictures are fetched for single streams, preview streams and watched
                    // streams, so the main stream of a dual pair that is not being watched asks
                    // for none.
                    if (nmsStream.isDualStream() == false || nmsStream.isPreviewStream() == true || nmsStream.isWatching() == true) {
                        if (nmsStream.isLivePicureReq()) {
                            ImageSize maxImageSize = nmsStream.getMaxImageSize();
                            SendAskCurrentPicture(nmsStream.getPath(), maxImageSize);
                            nmsStream.setTimeLastPictureReq(System.currentTimeMillis());
                        }
                    }

                    // Asks for the stream's description on each 2000 ms tick until parameters with
                    // a known video codec have been received.
                    if (IsTick2000 && (nmsStream.getStreamParameters() == null || nmsStream.getStreamParameters().VideoCodec == VideoCodecType.None)) {
                        SendAskStreamDescribe(nmsStream.getPath());
                    }
                }
            }catch (Exception e) {e.printStackTrace();}
        }
    }
    // Uses the thread pool executor, so connects of several devices can run in parallel and do not
    // wait behind the serial queue used for sending messages.
    public void ConnectAsync()
    {
        new AsyncConnect().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    public void DisconnectAsync()
    {
        new AsyncDisconnect().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    private class AsyncConnect extends AsyncTask<NmsDevice, Void, Void>
    {
        @Override
        protected Void doInBackground(NmsDevice... params) {
            for (NmsDevice device : params) {
                device.Connect();
            }
            return null;
        }
    }

    private class AsyncDisconnect extends AsyncTask<NmsDevice, Void, Void>
    {
        @Override
        protected Void doInBackground(NmsDevice... params) {
            for (NmsDevice device : params) {
                device.Disconnect();
            }
            return null;
        }
    }

    // Gives a localized text when the activity exists, otherwise the enum name. Connected has no
    // case here, so it gives an empty string.
    public String getStateInfo()
    {
        if (MainActivity.Instance == null) return getState().toString();
        else {
            DeviceIPState deviceState = getState();
            String stateString = "";
            switch (deviceState)
            {
                case AuthenticationFailed:
                    stateString = MainActivity.Instance.getResources().getString(R.string.authorization_failed);
                    break;
                case Connecting:
                    stateString = MainActivity.Instance.getResources().getString(R.string.connecting);
                    break;
                case Disconnected:
                case ConnectionLost:
                    stateString = MainActivity.Instance.getResources().getString(R.string.disconnected);
                    break;

            }


            return stateString;
        }

    }

    // Time of the last device list request that was sent; ConnectionTask compares it with 3000 ms.
    private long timeAskStreamsInfo;
    private long timePictureRefresh;
    // Stores the flag and starts a connect or disconnect in the background, so turning a device on
    // or off takes effect at once.
    public void setEnabled(boolean enabled)
    {
        this.Enabled = enabled;
        if (enabled == true)
        {
            ConnectAsync();
        }
        else
        {
            DisconnectAsync();
        }

    }

    // Left empty because Connect itself tracks readiness and state.
    @Override
    public void Connected()
    {

    }
    public String getAddress() {
        return Address;
    }

    public String getName() {
        return Name;
    }

    @JsonIgnore
    public String getPassword()
    {
        return Password;
    }

    // Private, so the hash changes only through setPassword.
    private void setPasswordMD5(String passwordMD5)
    {
        PasswordMD5 = passwordMD5;
    }

    public String getPasswordMD5() {
        return PasswordMD5;
    }

    public int getPort() {
        return Port;
    }
    @JsonIgnore
    public int getRemoteNMSid() {
        return RemoteNMSid;
    }

    @JsonIgnore
    public Date getServerTime() {
        return ServerTime;
    }

    @JsonIgnore
    public Version getServerVersion() {
        return ServerVersion;
    }

    public String getUserName() {
        return UserName;
    }

    public boolean isEnabled() {
        return Enabled;
    }
    @JsonIgnore
    public boolean isIsAnswerFromServer() {
        return IsAnswerFromServer;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public void setIsAnswerFromServer(boolean isAnswerFromServer) {
        IsAnswerFromServer = isAnswerFromServer;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setPort(int port) {
        Port = port;
    }

    void setServerTime(Date serverTime) {
        ServerTime = serverTime;
    }

    void setServerVersion(Version serverVersion) {
        ServerVersion = serverVersion;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }


}
