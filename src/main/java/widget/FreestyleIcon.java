package widget;

public class FreestyleIcon {
}
