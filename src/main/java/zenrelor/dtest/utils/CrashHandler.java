package zenrelor.dtest.utils;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import zenrelor.dtest.prefs.SettingsStore;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(Context context)
    {
       this.context = context;
       // The handler it replaces ends the process after the trace is kept; one installed over
       // another CrashHandler hands on to the handler that one replaced.
       defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
       if (defaultHandler instanceof CrashHandler) defaultHandler = ((CrashHandler) defaultHandler).defaultHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {

        if(DeviceStatus.settings == null){
            DeviceStatus.settings = new SettingsStore (context);
        }
        final StringWriter writer = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);

        String stackTrace = "sid=" + DeviceStatus.settings.getSessionId() + "&trc=" + writer.toString();

        printWriter.close();

         if(AppConfig.enableFileLogging.equals(true)) {
             File logFile = null;

             try {
                 String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AppLogs2";
                 File zenreLorLogFolder = new File(path);
                 zenreLorLogFolder.mkdirs();
                 logFile = new File(zenreLorLogFolder, "logs"+".txt");
             } catch (Exception e) {
             }
             try {

                 FileOutputStream fos = new FileOutputStream(logFile, true);
                 PrintWriter printWriter2 = new PrintWriter(fos);
                 printWriter2.println(stackTrace);

                 printWriter2.flush();
                 printWriter2.close();
                 fos.close();


             } catch (Exception e) {
                 String temp = "" + logFile.getName() + " can not be written since : " + e.toString();
             }
         }else{
            try{
                String path = context.getFilesDir() + "/" + DeviceStatus.base64Encode(AppConfig.stackTraceName);
                File dir = new File(path);
                try {
                    dir.mkdirs();
                } catch (Exception e) {
                }
                long timestamp = getTimestampSeconds();
                File file = null;
                try {
                    if (timestamp != -1L) {
                        file = new File(dir, String.valueOf(timestamp) + ".txt");
                    } else {
                        file = new File(dir, String.valueOf(getTimestampSeconds()) + ".txt");
                    }
                } catch (Exception e) {
                }

                String encodedTrace = DeviceStatus.base64Encode(stackTrace);
                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    PrintWriter printWriter2 = new PrintWriter(fos);
                    printWriter2.println(encodedTrace);

                    printWriter2.flush();
                    printWriter2.close();
                    fos.close();
                } catch (Exception e) {
                    DeviceStatus.logEvent(2, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "ExceptionCatcher", file.getName() + " can not be written ", null);

                }

                File fileRead = new File(file.getAbsolutePath());
                FileReader fr = new FileReader(fileRead);
                BufferedReader br = new BufferedReader(fr);
                br.readLine();
                br.close();


            }catch (Exception e){
            }
        }
        if (defaultHandler != null) defaultHandler.uncaughtException(thread, ex);
    }

    private static long getTimestampSeconds()
    {
        long timestamp = -1;
        try
        {
            SimpleDateFormat dateFormatGmt = new SimpleDateFormat("dd-MMM-yyyy-HHmmss");
            Date nowDate = dateFormatGmt.parse(dateFormatGmt.format(new Date()));
            // Divide by 1000 to get seconds.
            timestamp = nowDate.getTime() / 1000L;
        }
        catch (Exception ex)
        {
        }
        return timestamp;
    }
}
