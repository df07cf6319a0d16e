package item;

public class TransformItem {
}
