package aat.pl.nms.Commands;

import aat.pl.nms.Commands.Logs.NMSLogTable;
import aat.pl.nms.Commands.Logs.TransportLog;
import aat.pl.nms.Common.Version;

import java.util.Date;

/**
 * Names of all commands, carried in Command.Parameter; Null is a fresh Command's default.
 */
public enum CommandParameters {

  Null,

  //Gen

  Time,
  DeviveCount,
  DeviceList,

  //User

  UserLoginCount,
  UserName,
  UserPassword,
  LoginInfo,

  //Playback

  /**
   * Lista nagrań
   */
  PlaybackList,

  //Common

  ServerVersion,

  //Commands

  PTZCommand, // Komenda steru PTZ
  LogRequest, // Prośba o dane z logów

  //Answer

  LogDataTable, // Odpowiedz na komendę LogRequest z danymi z logów(tablica)
  Event, // Odpowiedz na komende LogRequest z pojedynczym logiem
  IOStateChange,
  OutputState,

  //Input - Output
  IOList,
  IOStateList,
  PanicRecord,

  //Pos
  PosInfo,
  PosTextStream,
  PosDevList,

  //AudioBack
  BackAudio,
  BackAudioCloseConnection,

  //Request
  Picture, //Zwaraca klatkę z kamery - DataPackage
  LiveData, //LiveDataRequest - Zwraca dane
  PlaybackData, //Zwraca dane historyczne
  StreamDescribe, //Zwraca dane o video i audio dla wybranego strumienia
  ServerName, //Nazwa servera

  PlaybackPicture, //Zwraca klatkę z kamery z podanego czasu
  PlaybackDaysList, //Lista dni z nagraniami
  PlaybackRecordsList, //Lista nagrań

  //SNL
  SnlPtzCgi,

  ExportData,
  ExportDataList,
  ExportDataDownload,
  ExportDataRemove,

  PtzStatus,

  PlaybackRecordExists, //Zwraca czy dane nagranie istnieje

  CameraAnalytics, //Dane o klatkach z detekcja ruchu/obiektów

  ActionCountersList, //Zwraczana lista liczników
  ActionCountersValue  //Wartosc wybranego licznika

  ;

  /**
   * Mapuje klasy zwracane w odpowiedzi na zapytania
   */
  public static Class GetTypeForAnswer(CommandParameters request)
  {
    // A null request returns null, the same as any parameter without an answer class.
    if(request == null) return null;

    // Only the cases below have an answer class. Others, e.g. PlaybackPicture, PtzStatus or
    // ServerName, return null, so callers must handle null.
    switch (request)
    {
    case LogDataTable:
      return NMSLogTable.class;
    case Event:
      return TransportLog.class;
    // A Time answer carries a plain Date.
    case Time:
      return Date.class;
    case ServerVersion:
      return Version.class;
    case DeviceList:
      return ServerDeviceList.class;
    case IOList:
      return ServerIOList.class;
    case Picture:
      return DataPackage.class;
    case LiveData:
      return LiveDataPackage.class;
    case PlaybackData:
      return PlaybackDataPackage.class;
    case StreamDescribe:
      return StreamDescribe.class;
    case PlaybackDaysList:
      return PlaybackDaysListResponse.class;
    case PlaybackRecordsList:
      return PlaybackRecordsListResponse.class;
    default:
      return null;
    }
  }
}
