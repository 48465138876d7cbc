<?xml version="1.0" encoding="UTF-8"?>
<!-- The user activity log (DBAccessEJB.getUserLog: ROOT holding the ACTIVITY and ACTIVITY_ACTION entries that
     UserActivityLogger writes) as an HTML table, one row per entry. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8"/>
	<xsl:template match="/ROOT">
		<html>
			<head><title>User Activity</title></head>
			<body>
				<table border="1">
					<tr><th>User</th><th>Activity</th><th>Details</th></tr>
					<xsl:for-each select="ACTIVITY | ACTIVITY_ACTION">
						<tr>
							<td><xsl:value-of select="@USER_ID"/></td>
							<td><xsl:value-of select="@NAME"/><xsl:value-of select="@ROW"/></td>
							<td>
								<xsl:for-each select="*">
									<xsl:if test="position() &gt; 1"><xsl:text> | </xsl:text></xsl:if>
									<xsl:if test="name() != 'VALUE'"><xsl:value-of select="name()"/><xsl:text>: </xsl:text></xsl:if>
									<xsl:value-of select="."/>
								</xsl:for-each>
							</td>
						</tr>
					</xsl:for-each>
				</table>
			</body>
		</html>
	</xsl:template>
</xsl:stylesheet>
