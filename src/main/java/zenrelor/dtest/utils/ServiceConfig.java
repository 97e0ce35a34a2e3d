package zenrelor.dtest.utils;

public interface ServiceConfig {
}
