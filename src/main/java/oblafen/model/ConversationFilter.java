/*
 * Lists the three filter choices for a conversation list.
 */
package oblafen.model;

public enum ConversationFilter
{
    ALL,
    UNREAD,
    GROUPS
}
