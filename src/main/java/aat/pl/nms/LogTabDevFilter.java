/*
 * Builds the device-log filter page: a checklist of the selected device's streams, buttons to
 * check or clear them all, checkboxes for high, medium and low levels and for app and device logs,
 * and From/To buttons that open a date dialog and then a time dialog. Every choice is written
 * straight into static fields of LogScreenSlidesFragment (logFilter, LogHi, LogMe, LogLo,
 * LogCatApp, LogCatDev, TimeFrom, TimeTo, req), and those same fields seed the widgets when the
 * view is built. The nested LogAdapter only makes row views, which are added by hand to a
 * LinearLayout, so any change to the camera list is shown by removing and re-adding all rows. A
 * range button stores which end is being set in button_number; the date dialog's Ok fills myDate
 * and opens the time dialog, whose callback completes the string, parses it and stores it.
 */
package aat.pl.nms;

import aat.pl.nms.Commands.LogRequest;
import aat.pl.nms.Commands.Logs.LogCategory;
import aat.pl.nms.Commands.Logs.LogFilter;
import aat.pl.nms.Commands.Logs.LogFilterCamera;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Fragment for the filter tab; it holds only view references and dialog state, while the filter
 * values themselves live in LogScreenSlidesFragment statics.
 */
public class LogTabDevFilter extends Fragment
{
    /**
     * Takes no arguments because the fragment reads all its settings from LogScreenSlidesFragment
     * statics rather than from a Bundle.
     */
    public static LogTabDevFilter newInstance()
    {
        LogTabDevFilter myFragment = new LogTabDevFilter();
        return myFragment;
    }

    private CheckBox CbHi;
    private CheckBox CbMe;
    private CheckBox CbLo;
    private Calendar CurrentStamp;

    private Button buttonFrom;
    private Button buttonTo;

    private LogAdapter adapter;
    /**
     * A plain LinearLayout filled with adapter views by hand, so it does not observe the adapter
     * and must be rebuilt after each change.
     */
    private LinearLayout list;

    // Тут проставляется номер кнопки нажатой для выбора даты старта или окончания диапазона
    private int button_number;

    // Выбор даты для фильтра
    DatePickerDialog datePickerDialog;
    // Выбор времени для фильтра
    TimePickerDialog tpd;
    // Выбранная дата хранится здесь
    String myDate;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View myFragmentView = inflater.inflate(R.layout.log_tab_dev_filter, container, false);

        // logFilter is created on demand here because the adapter rows and the select buttons read
        // and change its DevID; without it getView would fail on the first row.
        if (LogScreenSlidesFragment.logFilter == null)
        {
            LogScreenSlidesFragment.logFilter = new LogFilter();
        }

        // Выбор камер для которых смотрим логи
        list = (LinearLayout) myFragmentView.findViewById(R.id.listViewStreamCollection);

        /** Подготовка адаптера для отображения камер */
        adapter = new LogAdapter(getActivity());

        // Rows are built once up front, one per stream of Root.Devices at index SelectedDevice,
        // and getView gets null for convertView and parent so each row is newly inflated.
        final int count = adapter.getCount();

        for (int i = 0; i < count; i++)
        {
            final View item = adapter.getView(i, null, null);
            list.addView(item);
        }

        /** Выбрать все девайсы для которых смотрим логи */
        Button buttonSelectAll = (Button) myFragmentView.findViewById(R.id.buttonLogFilterDeviceSelectAll);
        buttonSelectAll.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Clearing first keeps DevID free of duplicates: pressing Select all twice on a
                // device with 3 streams still leaves 3 entries, one per remote owner id and stream
                // id pair.
                LogScreenSlidesFragment.logFilter.DevID.clear();

                for (int s = 0; s < Root.Devices.get(LogScreenSlidesFragment.SelectedDevice).Streams.size(); s++)
                {
                    LogScreenSlidesFragment.logFilter.DevID.add(new LogFilterCamera(Root.Devices.get(LogScreenSlidesFragment.SelectedDevice).Streams.get(s).getRemoteOwnerNMSid(), Root.Devices.get(LogScreenSlidesFragment.SelectedDevice).Streams.get(s).getRemoteStreamId()) );
                }

                // These calls reach no observer because list is not an AdapterView; the rows are
                // redrawn only by the removal and re-add below, where getView reads DevID to tick
                // each box.
                adapter.notifyDataSetChanged();
                adapter.notifyDataSetInvalidated();

                final int listcount = adapter.getCount();
                list.removeAllViews();
                for (int i = 0; i < listcount; i++)
                {
                    final View listitem = adapter.getView(i, null, null);
                    list.addView(listitem);
                }
            }
        });

        /** Удалить все девайсы для которых смотрим логи */
        Button buttonUnselectAll = (Button) myFragmentView.findViewById(R.id.buttonLogFilterDeviceUnselectAll);
        buttonUnselectAll.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // With DevID empty, every rebuilt row finds no matching entry, so all boxes come
                // back unchecked.
                LogScreenSlidesFragment.logFilter.DevID.clear();

                adapter.notifyDataSetChanged();
                adapter.notifyDataSetInvalidated();

                final int listcount = adapter.getCount();
                list.removeAllViews();
                for (int i = 0; i < listcount; i++)
                {
                    final View listitem = adapter.getView(i, null, null);
                    list.addView(listitem);
                }
            }
        });


        // Включение высокого уровня логов
        CbHi = (CheckBox) myFragmentView.findViewById(R.id.checkBoxLogHi);
        // Each level box is seeded from its static flag before its listener is set, so this
        // setChecked does not write back; afterwards the listener mirrors the box state into the
        // flag.
        CbHi.setChecked(LogScreenSlidesFragment.LogHi);
        CbHi.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (buttonView.isChecked())
                {
                    LogScreenSlidesFragment.LogHi = true;
                }
                else
                {
                    LogScreenSlidesFragment.LogHi = false;
                }
            }
        });

        // Включение среднего уровня логов
        CbMe = (CheckBox) myFragmentView.findViewById(R.id.checkBoxLogMe);
        CbMe.setChecked(LogScreenSlidesFragment.LogMe);
        CbMe.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (buttonView.isChecked())
                {
                    LogScreenSlidesFragment.LogMe = true;
                }
                else
                {
                    LogScreenSlidesFragment.LogMe = false;
                }
            }
        });

        // Включение низкого уровня логов
        CbLo = (CheckBox) myFragmentView.findViewById(R.id.checkBoxLogLo);
        CbLo.setChecked(LogScreenSlidesFragment.LogLo);
        CbLo.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (buttonView.isChecked())
                {
                    LogScreenSlidesFragment.LogLo = true;
                }
                else
                {
                    LogScreenSlidesFragment.LogLo = false;
                }
            }
        });


        /** Время старта диапазона выборки */
        buttonFrom = (Button) myFragmentView.findViewById(R.id.ButtonLogsSetFrom);
        // The label starts from the stored TimeFrom string, so a range picked earlier is shown
        // again when the view is rebuilt.
        buttonFrom.setText(LogScreenSlidesFragment.TimeFrom);
        buttonFrom.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // 0 marks the start of the range; onTimeSet reads this to choose which end to
                // update.
                button_number = 0;

                // datePickerDialog is assigned later in this method, which works because the field
                // is read only when the button is clicked.
                datePickerDialog.show();
             }
        });


        CurrentStamp = Calendar.getInstance();


        /** Время окончания диапазона выборки */
        buttonTo = (Button) myFragmentView.findViewById(R.id.ButtonLogsSetTo);
        buttonTo.setText(LogScreenSlidesFragment.TimeTo);
        buttonTo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // 1 marks the end of the range for onTimeSet.
                button_number = 1;

                datePickerDialog.show();
            }
        });

        // Обработчик календаря с датой старта или окончания диапазона
        datePickerDialog = new DatePickerDialog(getActivity(), null, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (which == DialogInterface.BUTTON_POSITIVE)
                {
                    // Builds day-month-year without zero padding, adding 1 because DatePicker
                    // months count from 0: day 5 with picker month 2 gives "5-3-" followed by the
                    // year.
                    myDate = Integer.toString(datePickerDialog.getDatePicker().getDayOfMonth()) + "-" + Integer.toString(datePickerDialog.getDatePicker().getMonth() + 1) + "-" + Integer.toString(datePickerDialog.getDatePicker().getYear());
                    // The time dialog opens only from here, so myDate already holds the date part
                    // when onTimeSet appends to it.
                    tpd.show();
                }
            }
        });


        // Обработчик таймпикера с временем старта или окончания диапазона
        tpd = new TimePickerDialog(myFragmentView.getContext(),
                new TimePickerDialog.OnTimeSetListener()
                {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute)
                    {
                        // Appends hour and minute as unpadded 24-hour numbers: 9 and 7 turn
                        // "5-3-<year>" into "5-3-<year> 9:7". The dialog opens at 0:00 with a
                        // 12-hour display.
                        myDate += " " + Integer.toString(hourOfDay) + ":" + Integer.toString(minute);

                        if (button_number == 0)
                        {
                            LogScreenSlidesFragment.logFilter.DateTimeStart = Calendar.getInstance().getTime();
                            LogScreenSlidesFragment.TimeFrom = myDate;

                            // The pattern dd-MM-yyyy HH:mm also parses unpadded numbers such as
                            // 5-3 and 9:7. If parsing throws, the button keeps its old text and
                            // date stays the current time from new Date(), which is what gets
                            // stored, while TimeFrom still keeps the raw string.
                            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                            Date date = new Date();
                            try
                            {
                                date = sdf.parse(myDate);
                                buttonFrom.setText(date.toLocaleString());
                            } catch (ParseException e)
                            {
                                e.printStackTrace();
                            }

                            LogScreenSlidesFragment.logFilter.DateTimeStart = date;
                        }
                        // Same steps as the start branch but for DateTimeEnd, TimeTo and buttonTo;
                        // button_number is only ever set to 0 or 1, so at most one branch runs.
                        if (button_number == 1)
                        {
                            LogScreenSlidesFragment.logFilter.DateTimeEnd = Calendar.getInstance().getTime();
                            LogScreenSlidesFragment.TimeTo = myDate;

                            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                            Date date = new Date();
                            try
                            {
                                date = sdf.parse(myDate);
                                buttonTo.setText(date.toLocaleString());
                            } catch (ParseException e)
                            {
                                e.printStackTrace();
                            }

                            LogScreenSlidesFragment.logFilter.DateTimeEnd = date;
                        }
                    }
                }, 0, 0, false);

        // The request is created once with category DeviceLogs; an existing request is left
        // unchanged.
        if (LogScreenSlidesFragment.req == null)
        {
            LogScreenSlidesFragment.req = new LogRequest();
            LogScreenSlidesFragment.req.logCategory = LogCategory.DeviceLogs;
        }

        // Нужны ли логовые файлы приложения
        CheckBox CbxApp = (CheckBox) myFragmentView.findViewById(R.id.checkBoxLogsAppLog);
        // The app-log box is seeded from LogCatApp before its listener is attached, so seeding
        // does not write back to the flag.
        if (LogScreenSlidesFragment.LogCatApp)
        {
            CbxApp.setChecked(true);
        }
        else
        {
            CbxApp.setChecked(false);
        }
        CbxApp.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (buttonView.isChecked())
                {
                    LogScreenSlidesFragment.LogCatApp = true;
                }
                else
                {
                    LogScreenSlidesFragment.LogCatApp = false;
                }
            }
        });

        // Нужны ли логовые файлы устройства
        CheckBox CbxDev = (CheckBox) myFragmentView.findViewById(R.id.checkBoxLogsDevLog);
        // The device-log box follows the same pattern with LogCatDev.
        if (LogScreenSlidesFragment.LogCatDev)
        {
            CbxDev.setChecked(true);
        }
        else
        {
            CbxDev.setChecked(false);
        }
        CbxDev.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (buttonView.isChecked())
                {
                    LogScreenSlidesFragment.LogCatDev = true;
                }
                else
                {
                    LogScreenSlidesFragment.LogCatDev = false;
                }
            }
        });


        return myFragmentView;
    }

    /**
     * Makes one row per stream of the selected device, each a name and a checkbox tied to DevID;
     * getItem and getItemId return null and 0 because the rows are used only through getView.
     */
    public class LogAdapter extends BaseAdapter
    {
        private Context ctx;

        public LogAdapter(Context ctx)
        {
            this.ctx = ctx;
        }

        @Override
        public int getCount()
        {
            // Reads the stream list on every call, so the count follows the current SelectedDevice
            // and that device's streams.
            return Root.Devices.get(LogScreenSlidesFragment.SelectedDevice).Streams.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // convertView is ignored; a fresh row is inflated on every call.
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.stream_log_filter_item, parent, false);

            TextView tv = (TextView) view.findViewById(R.id.text_view_stream_log_filter_item);
            tv.setText(Root.Devices.get(LogScreenSlidesFragment.SelectedDevice).Streams.get(position).getName());

            CheckBox chkbx = (CheckBox) view.findViewById(R.id.checkBox_stream_log_filter_item);
            // The box starts unchecked and is ticked if any DevID entry matches both the stream's
            // remote owner id and its remote stream id.
            chkbx.setChecked(false);

            for (LogFilterCamera logFilterCamera : LogScreenSlidesFragment.logFilter.DevID)
            {
                if (logFilterCamera.deviceID == Root.Devices.get(LogScreenSlidesFragment.SelectedDevice).Streams.get(position).getRemoteOwnerNMSid() && logFilterCamera.objectId == Root.Devices.get(LogScreenSlidesFragment.SelectedDevice).Streams.get(position).getRemoteStreamId() )
                {
                    chkbx.setChecked(true);
                }
            }

            // The listener is attached only after the initial state is set, so ticking a row from
            // DevID does not add a second entry for the same stream.
            chkbx.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    // isChecked drives the change: checking adds an entry for this row's stream,
                    // unchecking removes all entries that match it.
                    if (isChecked)
                    {
                        LogScreenSlidesFragment.logFilter.DevID.add(new LogFilterCamera(Root.Devices.get(LogScreenSlidesFragment.SelectedDevice).Streams.get(position).getRemoteOwnerNMSid(), Root.Devices.get(LogScreenSlidesFragment.SelectedDevice).Streams.get(position).getRemoteStreamId() ) );
                    }
                    else
                    {
                        // Matches are gathered first and removed afterwards, so DevID is not
                        // changed while its own loop runs; this also drops every duplicate entry
                        // for the stream, not just the first.
                        List<LogFilterCamera> RemoveList = new ArrayList<>();

                        for (LogFilterCamera logFilterCamera : LogScreenSlidesFragment.logFilter.DevID)
                        {
                            if (logFilterCamera.deviceID == Root.Devices.get(LogScreenSlidesFragment.SelectedDevice).Streams.get(position).getRemoteOwnerNMSid() && logFilterCamera.objectId == Root.Devices.get(LogScreenSlidesFragment.SelectedDevice).Streams.get(position).getRemoteStreamId() )
                            {
                                RemoveList.add(logFilterCamera);
                            }
                        }

                        for (LogFilterCamera logFilterCamera : RemoveList)
                        {
                            LogScreenSlidesFragment.logFilter.DevID.remove(logFilterCamera);
                        }
                    }
                }
            });

            return view;
        }

    }

}
