// Stand-in for the content API's programme guide (cms.tvchannel.example/api/programguide/week): the
// weekly slots of stubs/data/content/programguide/week.json dated in the current week, one day a
// row, Monday first; a slot before 06:00 keeps its broadcast day's date, as the guide lists it.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import okhttp3.mockwebserver.MockResponse;

final class ScheduleRoutes {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ISO_LOCAL_DATE_TIME;

    private ScheduleRoutes() {
    }

    static void register() {
        StubServer.route(ContentRoutes.HOST, ScheduleRoutes::week);
    }

    private static MockResponse week(StubServer.Request request) throws Exception {
        if (!request.path.equals("/api/programguide/week")) {
            return null;
        }
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
        JsonArray slots = StubServer.json("content/programguide/week.json").getAsJsonArray();
        JsonArray week = new JsonArray();
        for (int day = 1; day <= 7; day++) {
            LocalDate date = monday.plusDays(day - 1);
            JsonArray programs = new JsonArray();
            for (JsonElement element : slots) {
                JsonObject slot = element.getAsJsonObject();
                if (slot.getAsJsonArray("Days").contains(new JsonPrimitive(day))) {
                    JsonObject program = new JsonObject();
                    program.addProperty("Title", slot.get("Title").getAsString());
                    program.addProperty("StartDate", DATE.format(date.atTime(LocalTime.parse(slot.get("Time").getAsString()))));
                    program.add("ImageId", slot.get("ImageId"));
                    programs.add(program);
                }
            }
            JsonObject row = new JsonObject();
            row.addProperty("StartDate", DATE.format(date.atStartOfDay()));
            row.add("Programs", programs);
            week.add(row);
        }
        return StubServer.json(week);
    }
}
