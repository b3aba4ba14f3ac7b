/*
 * Counts network bytes per day and traffic type in NetworkTrafficCount rows and reports them
 * upstream. incrementForToday adds to the row of the current day. sendReports builds one
 * NetworkTrafficMessage for each of the previous seven days that has data, then deletes older
 * rows. Days come from the server date in Preferences, cut to its first moment, so counts and
 * reports share the same day boundaries.
 */
package br.com.raldazo.taxifonedriver.service;

import android.content.Context;
import android.os.Build;

import br.com.raldazo.taxifonedriver.androidservice.UpstreamMessageService;
import br.com.raldazo.taxifonedriver.entity.NetworkTrafficCount;
import br.com.raldazo.taxifonedriver.message.NetworkTrafficMessage;
import br.com.raldazo.taxifonedriver.util.DateBuilder;
import br.com.raldazo.taxifonedriver.util.LangUtil;

import java.util.Date;
import java.util.List;

public class NetworkTrafficService {

    private static final String TAG = NetworkTrafficService.class.getSimpleName();
    public static final String DATE_FORMAT = "yyyyMMdd";

    private Context context;

    public NetworkTrafficService(Context context) {
        this.context = context;
    }

    /**
     * The first call of a day creates the row with the given bytes, and later calls add to it: 100
     * then 250 bytes of one type leave 350.
     */
    public void incrementForToday(String type, long bytes) {
        Date serverDate = Preferences.getInstance(context).getServerDate();
        Date date = new DateBuilder(serverDate).firstMoment().build();

        NetworkTrafficCount count = NetworkTrafficCount.findByDateAndType(date, type);
        if (count == null) {
            count = new NetworkTrafficCount();
            count.setDate(date);
            count.setType(type);
            count.setBytes(bytes);
            count.save();

        } else {
            count.setBytes(LangUtil.valueOrElse(count.getBytes(), 0L) + bytes);
            count.update();
        }
    }

    public void sendReports() {
        Date serverDate = Preferences.getInstance(context).getServerDate();
        Date date = new DateBuilder(serverDate).firstMoment().build();

        // Today is not reported; yesterday back to seven days ago are. Rows are not removed after
        // sending, so a day is sent again on each run while it is in that range.
        sendReport(new DateBuilder(date).plusDays(-1).firstMoment().build());
        sendReport(new DateBuilder(date).plusDays(-2).firstMoment().build());
        sendReport(new DateBuilder(date).plusDays(-3).firstMoment().build());
        sendReport(new DateBuilder(date).plusDays(-4).firstMoment().build());
        sendReport(new DateBuilder(date).plusDays(-5).firstMoment().build());
        sendReport(new DateBuilder(date).plusDays(-6).firstMoment().build());

        //  7 dias antes
        Date dateDelete = new DateBuilder(date).plusDays(-7).firstMoment().build();
        sendReport(dateDelete);
        NetworkTrafficCount.deleteAllByDateLessThan(dateDelete);
    }

    private void sendReport(Date date) {
        String reportDate = DateBuilder.format(date, DATE_FORMAT);

        List<NetworkTrafficCount> listCount = NetworkTrafficCount.findByDate(date);
        // A day with no rows sends no message at all, rather than one with zero totals.
        if (listCount.isEmpty()) {
            // quanto nada para enviar, nao gerar mensagem
            return;
        }

        NetworkTrafficMessage message = new MessageBuilder(context).createNetworkTrafficMessage();

        NetworkTrafficMessage.NetworkTrafficMessageBody messageBody = message.getBody();
        messageBody.setDate(reportDate);
        messageBody.setAndroidVersion(android.os.Build.VERSION.RELEASE);
        messageBody.setDeviceModel(Build.MANUFACTURER + " " + android.os.Build.MODEL);

        // Totals cover middleware, Firebase, properties and FTP bytes. TYPE_PROPERTIES_UPDATES is
        // reported on its own and left out of both totals, and unknown types are ignored.
        long totalIn = 0L;
        long totalOut = 0L;

        for (NetworkTrafficCount count : listCount) {
            if ("MIDDLEWARE_IN".equals(count.getType())) {
                messageBody.setMiddlewareIn(count.getBytes());
                totalIn += count.getBytes();

            } else if ("MIDDLEWARE_OUT".equals(count.getType())) {
                messageBody.setMiddlewareOut(count.getBytes());
                totalOut += count.getBytes();

            } else if ("FIREBASE_IN".equals(count.getType())) {
                messageBody.setFirebaseIn(count.getBytes());
                totalIn += count.getBytes();

            } else if ("PROPERTIES_IN".equals(count.getType())) {
                messageBody.setPropertiesIn(count.getBytes());
                totalIn += count.getBytes();

            } else if ("TYPE_PROPERTIES_UPDATES".equals(count.getType())) {
                messageBody.setPropertiesUpdates(count.getBytes());

            } else if ("FTP_OUT".equals(count.getType())) {
                messageBody.setFtpOut(count.getBytes());
                totalOut += count.getBytes();
            }
        }

        messageBody.setTotalIn(totalIn);
        messageBody.setTotalOut(totalOut);

        UpstreamMessageService.send(message, context);
    }

}
