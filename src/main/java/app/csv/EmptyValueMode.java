package app.csv;

// How empty values are marked: by separators, by quotes, by both or by neither.
public enum EmptyValueMode {
  EMPTY_SEPARATORS,
  EMPTY_QUOTES,
  BOTH,
  NEITHER
}
